package com.nordevan.dean.Bean;

/**
 * Reply of checkListUrl: a page of parents awaiting review (state and parentList, as ParentData).
 */
public class ExamineList extends ParentData {
}
