package com.peltatec.androidapp.object.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a list file that the app keeps on shared storage. Only the classes that such a list is
 * made of (the list class, ArrayList and the item class) may be created, so a file that another
 * app has put in its place can't make the stream build objects of any other class.
 */
class ListFileObjectInputStream extends ObjectInputStream {

    private final List<String> classNames = new ArrayList<>();

    ListFileObjectInputStream(InputStream inputStream, Class<?> listClass, Class<?> itemClass) throws IOException {
        super(inputStream);
        classNames.add(listClass.getName());
        classNames.add(ArrayList.class.getName());
        classNames.add(itemClass.getName());
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        if (!classNames.contains(desc.getName())) {
            throw new InvalidClassException(desc.getName(), "not a class of the stored list");
        }
        return super.resolveClass(desc);
    }
}
