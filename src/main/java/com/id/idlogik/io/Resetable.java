package com.id.idlogik.io;

/**
 * A successful reset lets the data be read again from the beginning.
 */
public interface Resetable {

	/**
	 * Versetzt die Quelle der implementierenden Klasse wieder in den Anfangszustand,
	 * sodass die Daten der Resource erneut eingelesen werden koennen.
	 * @return true, falls die Resource zurückgesetzt werden konnte.
	 */
	public abstract boolean reset();

}
