package com.cylania.service;

import com.cylania.model.SymbolSearchResults;

import java.util.regex.Pattern;

public interface SymbolSearchService {

	/** any variation of valid securities we care about **/
	Pattern ALLOWED_SYMBOL_SEARCH = Pattern.compile("^[\\$a-zA-Z0-9/.][a-zA-Z0-9/.:]*$");

	SymbolSearchResults search(String query);

}
