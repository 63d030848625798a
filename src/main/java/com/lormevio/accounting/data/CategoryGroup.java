package com.lormevio.accounting.data;

/** A parent category: a bill type with the number of the categories under it. */
public class CategoryGroup {

    private final String id;
    private final String name;
    private final int count;

    public CategoryGroup(String id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
