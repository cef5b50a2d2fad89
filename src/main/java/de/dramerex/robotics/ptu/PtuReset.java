package de.dramerex.robotics.ptu;

import java.io.Serializable;

/**
 * Befehl zum Zurücksetzen der PTU.
 */
public final class PtuReset implements Serializable
{

	private static final long serialVersionUID = -1267316021864209442L;
	/**
	 * The flag is the only state, so equals and hashCode depend on it alone.
	 */
	private final boolean reset;

	public PtuReset(boolean reset)
	{
		this.reset = reset;
	}

	/**
	 * Gibt zurück, ob die Hardware zurückgesetzt werden soll.
	 * @return
	 */
	public boolean isReset()
	{
		return this.reset;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof PtuReset))
			return false;
		PtuReset other = (PtuReset) obj;
		if (this.reset == other.reset)
			return true;
		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the same values Boolean.hashCode uses for true and false.
		result = prime * result + (this.reset ? 1231 : 1237);
		return result;
	}

	@Override
	public String toString()
	{
		return String.format("PtuReset(%b)", this.reset);
	}

}
