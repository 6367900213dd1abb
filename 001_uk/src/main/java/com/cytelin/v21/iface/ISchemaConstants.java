package com.cytelin.v21.iface;

/**
 * Constants of the schema, read by name by tools.workbook.VelocityPreprocessor so that its
 * templates can write them as ${ISchemaConstants.NAME}. A VALC_ constant is the id of a
 * VALIDATION_CODE row.
 */
public interface ISchemaConstants {

	/** Action type of a panel button that changes to another panel (a tab button). */
	int VALC_PANEL_ACTION_TYPE_PANEL_CHANGE = 1;

	/** Action type of a panel button that raises a state event. */
	int VALC_PANEL_ACTION_TYPE_STATE_EVENT = 2;
}
