package SelneNor;

/**
 * EmailAddress class contains email address pieces: name, address, label, priority.
 */
public class EmailAddress extends Cloneable_Base
{
	private String name = "";
	private String address = "";
	private String label = "";
	private int priority = 0;

	/**
	 * Constructor for EmailAdress.
	 */
	public EmailAddress()
	{
		this("", "", "", 0);
	}

	/**
	 * Delegates construction to {@link #EmailAddress(String, String, String, int)} with blank name, blank label and priority
	 * of zero.
	 * 
	 * @param address
	 *            the address.
	 */
	public EmailAddress(String address)
	{
		this("", address, "", 0);
	}

	/**
	 * Delegates construction to {@link #EmailAddress(String, String, String, int)} with blank name and blank label.
	 * 
	 * @param address
	 *            the address.
	 * @param priority
	 *            the priority.
	 */
	public EmailAddress(String address, int priority)
	{
		this("", address, "", priority);
	}

	/**
	 * Constructor for EmailAdress.
	 * 
	 * @param name
	 *            the name.
	 * @param address
	 *            the address.
	 * @param label
	 *            the label.
	 * @param priority
	 *            the priority.
	 */
	public EmailAddress(String name, String address, String label, int priority)
	{
		this.name = name;
		this.address = address;
		this.label = label;
		this.priority = priority;
	}

	/**
	 * Returns name of the email address.
	 * 
	 * @return name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Returns address of the email address.
	 * 
	 * @return address
	 */
	public String getAddress()
	{
		return address;
	}

	/**
	 * Returns label of the email address.
	 * 
	 * @return label
	 */
	public String getLabel()
	{
		return label;
	}

	/**
	 * Returns priority of the email address.
	 * 
	 * @return priority
	 */
	public int getPriority()
	{
		return priority;
	}

	/**
	 * Sets name for the email address.
	 * 
	 * @param name
	 *            The name.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Sets address for the email address.
	 * 
	 * @param address
	 *            the address.
	 */
	public void setAddress(String address)
	{
		this.address = address;
	}

	/**
	 * Sets label for the email address.
	 * 
	 * @param label
	 *            the label.
	 */
	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * Sets priority for the email address.
	 * 
	 * @param priority
	 *            the priority.
	 */
	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	/**
	 * Formats email address as a string.
	 * 
	 * @return formatted email address.
	 */
	public String format()
	{
		// The name is quoted only when non-empty: name Sales with address addr gives "Sales"
		// <addr>; a null name throws NullPointerException.
		if (name.length() > 0) return "\"" + name + "\" <" + address + ">";

		return address;
	}

	/**
	 * Compares email address to another email address object.
	 * 
	 * @param obj
	 *            the other object to compare.
	 * @return true, if this object equals to given object.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof EmailAddress)
		{
			EmailAddress email = (EmailAddress) obj;

			// Only address and priority count; name and label are ignored, and the address
			// comparison is case-sensitive.
			return (address.equals(email.getAddress()) && priority == email.getPriority());
		}

		return false;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode()
	{
		// Uses the same two fields as equals so equal addresses hash alike; a null address hashes
		// as 0.
		return 31 * (address == null ? 0 : address.hashCode()) + priority;
	}

	/** {@inheritDoc} */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
