package com.free.cast.listen.one.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 보관함 - 다운로드 캐스트 클릭 받는 리스트 객체
 *
 */
public class DownloadCastArrayList extends ArrayList<CastObject> implements Serializable {

    /**
     * Same UID value as LastViewCastArrayList; Java serialization also matches class names.
     */
    private static final long serialVersionUID = 4937293116639018075L;
}
