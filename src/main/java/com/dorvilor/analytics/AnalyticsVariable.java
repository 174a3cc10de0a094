/*
 * Holds one named analytics variable value with its scope, type, source and tag flag, plus an
 * optional list of sessions that is set separately. The six constructor fields have no setters and
 * define identity: equals compares all six and hashCode mixes the same six, so equal variables
 * hash alike in hash-based collections.
 */
package com.dorvilor.analytics;

import com.dorvilor.trackevent.Session;
import com.dorvilor.serialization.SerializedName2;
import com.dorvilor.utils.ObjectUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Equality and hashCode both ignore sessions.
 */
public class AnalyticsVariable implements Serializable, Cloneable
{
	private static final long serialVersionUID = 4411245813537009617L;
	
	private String name; 
	private String value;
	private VariableScope scope;
	private VariableType type;
	private VariableSource source;
	private boolean tag;
	
	@SerializedName2(value = "sessions")
	private List<Session> sessions;
	
	public List<Session> getSessions() {
		return sessions;
	}
	public void setSessions(List<Session> sessions) {
		this.sessions = sessions;
	}

	public AnalyticsVariable( String name, String value, VariableScope scope, VariableType type, VariableSource source )
	{
		// Variables built without a tag flag are untagged.
		this( name, value, scope, type, source, false );
	}
	
	public AnalyticsVariable( String name, String value, VariableScope scope, VariableType type, VariableSource source, boolean tag )
	{
		this.name = name;
		this.value = value;
		this.scope = scope;
		this.type = type;
		this.source = source;
		this.tag = tag;
	}
	
	public String toString()
	{
		return "ARAnalyticsVariable name: " + name + " value: " + value + " scope: " + scope + " type: " + type + " source: " + source + " tag: " + tag;
	}
	public String getName()
	{
		return name;
	}


	public String getValue()
	{
		return value;
	}


	public VariableScope getScope()
	{
		return scope;
	}


	public VariableType getType()
	{
		return type;
	}


	public VariableSource getSource()
	{
		return source;
	}


	public boolean isTag()
	{
		return tag;
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// The copy is built through the constructor rather than super.clone(), and it shares the
		// same sessions list object, so changes to that list show in both.
		AnalyticsVariable copy = new AnalyticsVariable(name, value, scope, type, source, tag);
		copy.setSessions(sessions);
		return copy;
	}
	
	@Override
	public boolean equals(Object o)
	{
		boolean result = false;
		if (o instanceof AnalyticsVariable)
		{
			AnalyticsVariable v = (AnalyticsVariable)o;
			// Any argument that is not an AnalyticsVariable, including null, leaves the result
			// false.
			result = (ObjectUtils.areEqual(this.name, v.name)			
						&& ObjectUtils.areEqual(this.value, v.value)
						&& ObjectUtils.areEqual(this.scope, v.scope)
						&& ObjectUtils.areEqual(this.type, v.type)
						&& ObjectUtils.areEqual(this.source, v.source)
						&& (this.tag == v.tag));						
		}
		return result;
	}
	
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result =  prime * result + ((this.name == null) ? 0 : this.name.hashCode());		
		result =  prime * result + ((this.scope == null) ? 0 : this.scope.hashCode());
		result =  prime * result + ((this.source == null) ? 0 : this.source.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result =  prime * result + (this.tag ? 1231 : 1237);
		result =  prime * result + ((this.type == null) ? 0 : this.type.hashCode());
		result =  prime * result + ((this.value == null) ? 0 : this.value.hashCode());
		return result;
	}
}
