/*
 * Pairs a list of GuangGao entries with a fenleilist whose element type T the caller chooses.
 */
package com.calderio.cqts.beans;

import java.util.List;

public class ClassfyChannel<T> {
	public List<GuangGao> guanggaolist;
	public List<T> fenleilist;
}
