package com.bririnex.phonetools;

import android.content.Context;

/**
 * Parameter loader reading the application resources (values/config.xml) by name. An unknown name
 * throws Resources.NotFoundException, as its identifier is 0.
 */
public class ParameterLoaderImpl implements ParameterLoader {

    private final Context context;

    public ParameterLoaderImpl(Context context) {
        this.context = context;
    }

    @Override
    public String getString(String name) {
        return context.getResources().getString(getIdentifier(name, "string"));
    }

    @Override
    public boolean getBoolean(String name) {
        return context.getResources().getBoolean(getIdentifier(name, "bool"));
    }

    private int getIdentifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
