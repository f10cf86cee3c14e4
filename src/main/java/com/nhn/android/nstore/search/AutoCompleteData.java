package com.nhn.android.nstore.search;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One row of the search autocomplete list. mDataType holds one of the AUTOCOMPLETE_DATATYPE_*
 * values.
 */
public class AutoCompleteData {

    /**
     * 검색 자동완성 DATATYPE - 최근 검색어(아이콘류 없음)
     */
    public static final int AUTOCOMPLETE_DATATYPE_HISTORY = 0;

    /**
     * 검색 자동완성 DATATYPE - 통합 검색어(아이콘류 있음)
     */
    public static final int AUTOCOMPLETE_DATATYPE_HISTORY_ADDR = 1;

    /**
     * 검색 자동완성 DATATYPE - 통합 검색어 결과 UP버튼
     */
    public static final int AUTOCOMPLETE_DATATYPE_HISTORY_ADDR_BTN_UP = 2;

    /**
     * 검색 자동완성 DATATYPE - 통합 검색어 결과 DOWN버튼
     */
    public static final int AUTOCOMPLETE_DATATYPE_HISTORY_ADDR_BTN_DOWN = 3;

    /**
     * 검색 자동완성 DATATYPE - 서버에서 받은 검색어 자동완성 정보
     */
    public static final int AUTOCOMPLETE_DATATYPE_AUTOCOMPLETE = 4;

    /**
     * 검색 자동완성 DATATYPE - 서버에서 받은 스마트업배열 검색어 자동완성 정보
     */
    public static final int AUTOCOMPLETE_DATATYPE_ADDRESS = 5;

    /**
     * 검색 자동완성 DATATYPE - 스마트업배열 검색어 결과 UP버튼
     */
    public static final int AUTOCOMPLETE_DATATYPE_ADDRESS_BTN_UP = 6;

    /**
     * 검색 자동완성 DATATYPE - 스마트업배열 검색어 결과 DOWN버튼
     */
    public static final int AUTOCOMPLETE_DATATYPE_ADDRESS_BTN_DOWN = 7;

    /**
     * 검색 자동완성 DATATYPE - 검색어 편집 안내Cell
     */
    public static final int AUTOCOMPLETE_DATATYPE_HISTORY_EDIT = 8;

    static final String START_HTML_TAG = "<font color=red>";

    static final String END_HTML_TAG = "</font>";

    static final String EFFECT_START_STRING = "<font color='#ff3902'>";

    static final String EFFECT_END_STRING = "</font>";

    private String mOriginalText = "";

    private String mDateTime = "";

    private String mText = "";

    private int mDataType;

    private int mId;

    private boolean mIsLastCell;

    private Bitmap mImage;
    
    private String mSearchIcon;

    private String mText2;

    /**
     * 생성자
     */
    public AutoCompleteData(int dataType) {
        mDataType = dataType;
        mIsLastCell = false;
    }

    /**
     * 검색어 장식 메서드 <br>
     * text 안에서 keyword와 일치하는 부분을<br>
     * <font color=red> 로 장식
     * 
     * @param text
     *            장식할 문자열
     * @param keyword
     *            강조할 검색어
     * @return 장식된 문자열
     */
    public static StringBuilder decorateString(String text, String keyword) {
        // 리턴 객체
        StringBuilder sb = new StringBuilder();
        
        // Example: text "abcab" with keyword "ab" gives match indices [0, 3] and returns "<font
        // color=red>ab</font>c<font color=red>ab</font>".
        int findIndex = -1;
        int charRemainLength = text.length();
        int keyLength = keyword.length();
        
        // 1. 매치될 인덱스 모으기
        int currPos = -1;
        
        ArrayList<Integer> idxArray = new ArrayList<Integer>();
        // Searching from every position finds each match start. The currPos check records each
        // start only once, in ascending order.
        for (int i = 0; i < text.length(); i++) {
            findIndex = text.indexOf(keyword, i);
             
            if (findIndex > -1 && (currPos == -1 || findIndex >= currPos + keyLength)) {
                currPos = findIndex;
                idxArray.add(Integer.valueOf(findIndex));
            }            
        }
        
        // 2. 매치될 인덱스를 근거로 keyword를 가공한다
        int matchIdx = -1; 
        // matchIdx is the start of the last wrapped match. Characters before the first match are
        // copied as they are.
        for (findIndex = 0; findIndex < charRemainLength; findIndex++) { //전체 글자
            if (idxArray.contains(findIndex)) { // 매치될 인덱스
                sb.append(START_HTML_TAG);
                sb.append(text.substring(findIndex, findIndex + keyLength)); // key 추가 
                sb.append(END_HTML_TAG);
                matchIdx = findIndex;
                                
            } else if(matchIdx == -1) { // 매치된 부분이 시작되지 않은 상태에서만 문자 추가
                sb.append(text.charAt(findIndex));
                
            } else if (findIndex > matchIdx && Math.abs(findIndex - matchIdx) > keyLength - 1) { // matchIdx 기준
                // keyLength 글자 만큼만 뛰어넘는다(Math.abs(...) > keyLength -1)
                sb.append(text.charAt(findIndex));
            }
        }
        
        return sb;
    }
}
