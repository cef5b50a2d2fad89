/*
 * Adapts a robot's processor hierarchy to Swing's TreeModel, reading children live from each
 * processor's getProcessors list. It observes every processor, so start, stop, add and remove
 * notices become tree events. Each notice is passed on through SwingUtilities.invokeLater, so
 * listeners run on the event dispatch thread whichever thread reported the change. Listeners sit
 * in a CopyOnWriteArrayList, so they can be added or removed while an event is delivered. Editing
 * values through the tree is refused.
 */
package de.dramerex.robotics.gui.processors;

import de.dramerex.robotics.processor.Processor;
import de.dramerex.robotics.processor.ProcessorObserver;
import de.dramerex.robotics.robot.Robot;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class ProcessorTreeModel implements TreeModel, ProcessorObserver {

   private Processor root;
   private List<TreeModelListener> listeners;

   public ProcessorTreeModel(Robot robot) {
      root = robot;
      listeners = new CopyOnWriteArrayList<>();
      observe(robot);
   }

   /**
    * Registers depth-first on the processor and all its current descendants; processors added
    * later are picked up in subProcessorAdded.
    */
   private void observe(Processor processor) {
      processor.addObserver(this);
      for (Processor child : processor.getProcessors()) {
         observe(child);
      }
   }

   public Object getRoot() {
      return root;
   }

   /**
    * The index must lie within the child list, or the list's get throws.
    */
   public Object getChild(Object parent, int index) {
      Processor processor = (Processor)parent;
      return processor.getProcessors().get(index);
   }

   public int getChildCount(Object parent) {
      Processor processor = (Processor)parent;
      return processor.getProcessors().size();
   }

   /**
    * A processor counts as a leaf exactly when it has no children, so one whose children were all
    * removed shows as a leaf.
    */
   public boolean isLeaf(Object node) {
      if (getChildCount(node) == 0) {
         return true;
      }
      else {
         return false;
      }
   }

   /**
    * The tree never edits nodes, so a value change is an error.
    */
   public void valueForPathChanged(TreePath path, Object newValue) {
      throw new UnsupportedOperationException();
   }

   /**
    * Returns -1 for a null argument or when the child is not in the parent's list, as indexOf
    * does.
    */
   public int getIndexOfChild(Object parent, Object child) {
      if (parent != null && child != null) {
         Processor processor = (Processor)parent;
         return processor.getProcessors().indexOf(child);
      }
      else {
         return -1;
      }
   }

   public void addTreeModelListener(TreeModelListener l) {
      listeners.add(l);
   }

   public void removeTreeModelListener(TreeModelListener l) {
      listeners.remove(l);
   }

   public void processorStarted(Processor processor) {
      fireProcessorChanged(processor);
   }

   public void processorStopped(Processor processor) {
      fireProcessorChanged(processor);
   }

   /**
    * The new child and its descendants are observed at once, before the tree hears of them, so
    * their own starts and stops are not missed.
    */
   public void subProcessorAdded(final Processor parent, final Processor child) {
      observe(child);
      // Only the parent path is sent, as a structure change, so the tree reloads that subtree
      // from the current state when the task runs on the event thread.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            TreeModelEvent event =
               new TreeModelEvent(ProcessorTreeModel.this, createTreePath(parent));
            for (TreeModelListener listener : listeners) {
               listener.treeStructureChanged(event);
            }
         }
      });
   }

   /**
    * Reported like an addition: a structure change at the parent's path, so the tree reloads that
    * subtree.
    */
   public void subProcessorRemoved(final Processor parent, final Processor child) {
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            TreeModelEvent event =
               new TreeModelEvent(ProcessorTreeModel.this, createTreePath(parent));
            for (TreeModelListener listener : listeners) {
               listener.treeStructureChanged(event);
            }
         }
      });
   }

   /**
    * The event's path ends at the changed processor itself, so the tree redraws that row with its
    * new running colour.
    */
   private void fireProcessorChanged(final Processor processor) {
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            TreeModelEvent event =
               new TreeModelEvent(ProcessorTreeModel.this, createTreePath(processor));
            for (TreeModelListener listener : listeners) {
               listener.treeNodesChanged(event);
            }
         }
      });
   }

   /**
    * Walks parent links up to a processor with no parent, then reverses the list. Robot R with
    * child A and grandchild B gives [B,A,R], reversed to [R,A,B].
    */
   private TreePath createTreePath(Processor processor) {
      List<Processor> path = new LinkedList<Processor>();
      while (processor != null) {
         path.add(processor);
         processor = processor.getParent();
      }
      Collections.reverse(path);
      return new TreePath(path.toArray());
   }
}
