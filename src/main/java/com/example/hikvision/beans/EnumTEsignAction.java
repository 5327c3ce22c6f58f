/*
 * Declares six action constants; ordinal values follow declaration order, so reordering the
 * constants shifts them.
 */
package com.example.hikvision.beans;

public enum EnumTEsignAction {
	FJ_SUBMIT,
	ORDER_SPLIT,
	ORDER_TESIGN,
	ORDER_CANCEL,
	ITEM_DELETE,
	ORDER_MODIFY;

	private EnumTEsignAction() {
	}
}
