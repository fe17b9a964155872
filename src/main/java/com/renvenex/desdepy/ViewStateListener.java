/*
 * Callbacks to show, hide or refresh an implementer, and to set its visible, selected, enabled and
 * loading state.
 */
package com.renvenex.desdepy;

interface ViewStateListener   {

	void setVisible (final boolean visible);


	void setSelected (final boolean selected);


	void setEnabled (final boolean enabled);


	void setLoading (final boolean loading);


	void onShow ();


	void onHide ();


	void onRefresh ();


	} // interface ViewStateListener
