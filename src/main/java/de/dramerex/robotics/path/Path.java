package de.dramerex.robotics.path;

import de.dramerex.robotics.util.Position;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents a {@link List list} of {@linkplain Position positions}
 * (forming the path)
 */
public final class Path implements Serializable {
    
    private static final long serialVersionUID = 1834675346460724969L;
    
    /** The empty path. */
    public static final Path EMPTY = new Path();
    
    private final List<Position> positions;
    
    /** Create an empty path. */
    private Path() {
        // EMPTY is backed by the shared immutable empty list.
        this.positions = Collections.emptyList();
    }
    
    /**
     * Create a new path from the given list of positions.
     * @param positions the list of positions; must not be <code>null</code>
     */
    public Path(List<Position> positions) {
        // The path keeps its own copy, so later changes to the caller's list do not affect it, and
        // the wrapper keeps getPositions read-only.
        this.positions = Collections.unmodifiableList(
                new ArrayList<Position>(positions));
    }
    
    /** Test whether the path is empty or not. */
    public boolean isEmpty() {
        return positions.isEmpty();
    }
    
    /** Get the positions that form the path. */
    public List<Position> getPositions() {
        return positions;
    }
    
    /** Get a copy of the path (reversed positions). */
    public Path getReverse() {
        List<Position> reversePositions = new ArrayList<>(positions);
        Collections.reverse(reversePositions);
        return new Path(reversePositions);
    }
    
    /**
     * A stream holding a Path directly is rejected; only the proxy form written by writeReplace is
     * accepted.
     */
    private void readObject(ObjectInputStream s)
            throws InvalidObjectException {
        
        throw new InvalidObjectException("proxy required");
    }
    
    private Object writeReplace() {
        return new SerializationProxy(this);
    }
    
    private static class SerializationProxy implements Serializable {
        
        private static final long serialVersionUID = -5815329961369415785L;
        
        private final List<Position> positions;
        
        public SerializationProxy(Path path) {
            this.positions = path.positions;
        }
        
        /**
         * This goes through the public constructor, so the list is copied and wrapped again. A
         * deserialized empty path is a new instance, not EMPTY.
         */
        private Object readResolve() {
            return new Path(positions);
        }
    }
}
