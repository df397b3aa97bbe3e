/*
 * Holds a list of Repiar records, which stays null until setRepiar is called.
 */
package com.Calvibex.Teach;

import java.util.List;

public class RepiarEntry {

	private List<Repiar> repiar;

	public List<Repiar> getRepiar() {
		return repiar;
	}

	public void setRepiar(List<Repiar> repiar) {
		this.repiar = repiar;
	}
}
