package com.galrotro.watco.utils.bin;

/**
 * Immutable holder for one list entry: the server's id and the name shown for it.
 */
public class GeneralBin {

    private final String id, name;

    public GeneralBin(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
