package com.cylania.service;

import com.cylania.json.JsonObjectBuilder;
import com.cylania.util.RequestState;

import java.util.Map;

public interface UserEventService {

	/** use this if you want a user event logged **/
	RequestState createEvent(String category, String validAction, String details);
	RequestState createEvent(String category, String validAction, JsonObjectBuilder details);
	RequestState createEvent(String category, String validAction, Map<String, String> details);

}
