package com.renvenex.desdepy;

//////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * Registro de datos de titulo de sección
 */
//////////////////////////////////////////////////////////////////////////////////////////////////
class SectionTitleItem implements ListItem {
	/**
	 * Read by SportsAdapter's type 6 row. May be null, which leaves that row's text untouched.
	 */
	final String text;

	SectionTitleItem (final String data)   {
		this.text = data;
		} // SectionTitleItem

	@Override
	public int getType () {
		// 6 is the type code SportsAdapter casts to SectionTitleItem.
		return 6;
		} // getType

	} // SectionTitleItem
