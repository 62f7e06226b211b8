package com.cylania.dx.net.eventSchema;

import androidx.annotation.NonNull;

import com.cylania.boule.Event;
import com.cylania.boule.Key;
import com.cylania.mapping.SourceArrayHelper;

/**
 * An {@link Event} that provides additional information
 * that allows an {@link EventHandler} to understand
 * the context of the incoming data.
 */
public class DataEvent extends Event
{
	/**
	 * The data is a flat array whose layout is known only from this schema's received field names,
	 * so the two are kept together.
	 */
	private final EventSchema<?> eventSchema;
	private final SourceArrayHelper data;

	public DataEvent(@NonNull final Object source, final Key key, @NonNull final EventSchema<?> eventSchema, @NonNull final SourceArrayHelper data )
	{
		super(source, key);

		this.eventSchema = eventSchema;
		this.data = data;
	}

	public EventSchema<?> getEventSchema()
	{
		return eventSchema;
	}

	public SourceArrayHelper getData()
	{
		return data;
	}
}
