/*
 * Adapts a RequestContext to the DataItem type. Every overridden operation forwards unchanged to
 * the DataItem returned by the context's getDelegate and returns its result. None of these methods
 * keeps data in the wrapper, so reads and writes through it act on the delegate.
 */
package SelneNor;

import java.util.HashMap;
import java.util.Vector;

public class DelegatingSession extends DataItem
{
	/**
	 * Set once by the constructor. Every forwarding method dereferences it without a check, so it
	 * must not be null.
	 */
	private RequestContext session = null;
	
	public DelegatingSession(RequestContext session)
	{
		this.session = session;
	}

	@Override
	public void putString(String name, String value)
	{
		// getDelegate is called again on every call rather than cached. If the context hands out a
		// different delegate later, subsequent calls go to that one.
		session.getDelegate().putString(name, value);
	}

	@Override
	public void add(DataItem to)
	{
		session.getDelegate().add(to);
	}

	@Override
	public void setAttribute(String name, String value) throws QbException3
	{
		session.getDelegate().setAttribute(name, value);
	}

	@Override
	public void remove(String name) throws QbException3
	{
		session.getDelegate().remove(name);
	}

	@Override
	public void clear()
	{
		session.getDelegate().clear();
	}

	@Override
	public DataItem find(String name, boolean recursive) throws QbException3
	{
		return session.getDelegate().find(name, recursive);
	}

	@Override
	public void insert(DataItem ref, boolean overwrite) throws QbException3
	{
		session.getDelegate().insert(ref, overwrite);
	}

	@Override
	public String getString(String name, boolean recursive) throws QbException3
	{
		return session.getDelegate().getString(name, recursive);
	}

	@Override
	public String getStringAt(String name, boolean recursive, int position) throws QbException3
	{
		return session.getDelegate().getStringAt(name, recursive, position);
	}

	@Override
	public int getInt(String name, boolean recursive) throws QbException3
	{
		return session.getDelegate().getInt(name, recursive);
	}

	@Override
	public Vector getList(String name, boolean recursive)
	{
		return session.getDelegate().getList(name, recursive);
	}

	@Override
	public String getText(String name, boolean recursive)
	{
		return session.getDelegate().getText(name, recursive);
	}

	@Override
	public Vector keys()
	{
		return session.getDelegate().keys();
	}

	@Override
	public String get(String name)
	{
		return session.getDelegate().get(name);
	}

	@Override
	public HashMap asMap()
	{
		return session.getDelegate().asMap();
	}

	@Override
	public Vector getAll(String name, boolean recursive)
	{
		return session.getDelegate().getAll(name, recursive);
	}

	@Override
	public void setValue(String name, String value) throws QbException3
	{
		session.getDelegate().setValue(name, value);
	}

	@Override
	public boolean hasValue(String name, String value)
	{
		return session.getDelegate().hasValue(name, value);
	}

	@Override
	public void putValue(String name, String value) throws QbException3
	{
		session.getDelegate().putValue(name, value);
	}

	@Override
	public void replaceValue(String name, String value)
	{
		session.getDelegate().replaceValue(name, value);
	}

	@Override
	public void setList(String name, Vector values)
	{
		session.getDelegate().setList(name, values);
	}

	@Override
	public void addAll(Vector from)
	{
		session.getDelegate().addAll(from);
	}

	String separator = "_";
}
