/*
 * List of CastObject items, Serializable so the whole list can be written and read at once.
 */
package com.free.cast.listen.one.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 마지막 시청한 캐스트 아이템 객체
 *
 */
public class LastViewCastArrayList extends ArrayList<CastObject> implements Serializable {

    private static final long serialVersionUID = 4937293116639018075L;
}
