package com.nordevan.dean.Bean;

/**
 * Reply of findParentUrl: the parents matching a search (state and parentList, as ParentData).
 */
public class SeekData extends ParentData {
}
