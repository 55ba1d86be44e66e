/*
 * Exposes BaseDAO's SQLite operations under the TbNoteColumn interface and adds no methods of its
 * own.
 */
package com.valravia.dao;

import android.content.Context;

import com.valravia.column.TbNoteColumn;

/**
 * @description 笔记
 * 
 */
public class NoteDAO extends BaseDAO implements TbNoteColumn{
	private static final String TAG = "NoteDAO";
	
	public NoteDAO(Context context) {
		super(context);
	}
}
