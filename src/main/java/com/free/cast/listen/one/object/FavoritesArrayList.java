/*
 * List of ProgramObject favorites, Serializable so the whole list can be written and read at once.
 */
package com.free.cast.listen.one.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 즐겨찾기 리스트 객체
 *
 */
public class FavoritesArrayList extends ArrayList<ProgramObject> implements Serializable {

    private static final long serialVersionUID = 5230594800090368801L;
}
