/*
 * Parses a model by descending into the source child named rootName and reading its integer "id"
 * into the target. The subclass then fills the remaining fields from that same child through
 * parseSource.
 */
package com.cylania.parser;

import com.cylania.mapping.SourceHelper;
import com.cylania.model.BaseModel;
import com.cylania.util.RequestStateModelParser;

public abstract class BaseModelJsonParser<T extends BaseModel> implements RequestStateModelParser<T> {
    private final String rootName;

    protected BaseModelJsonParser(String rootName) {
        this.rootName = rootName;
    }

    @Override
    public void parse(T target, SourceHelper source) {
        SourceHelper root = source.getChild(rootName);
        target.setId(root.getInt("id"));
        parseSource(target, root);
    }

    public abstract void parseSource(T target, SourceHelper root);

    public String getRootName() {
        return rootName;
    }
}
