/*
 * Shared colour palette for the drawing views, grouped into general text, border and stroke
 * colours, execution-state backgrounds, validation-state colours, and day and batch backgrounds.
 * The fields are public, static and not final. `ExecutionStatut` copies the `PROCESS_*` references
 * when its constants are initialised, so reassigning a field afterwards does not change those enum
 * colours.
 */
package fr.torsator.ipag.sphere.client.ui.drawing;

import java.awt.Color;

public class SphereColors {
  
	// global colors
	public static Color DEFAULT_TEXT = Color.BLACK;
	public static Color LIGHT_TEXT = Color.WHITE;
	public static Color DEFAULT_BORDER = new Color(0x6c7280);
    public static Color DEFAULT_FILL = new Color(0xeaedf2);
    public static Color DEFAULT_STROKE  = new Color(0x424242);
    public static Color SELECTED_STROKE  = new Color(0xff2020);

    // background colors
    public static Color PROCESS_PREPARED = new Color(0xe0f2f7);
    public static Color PROCESS_STARTED = new Color(0x66ff66);
    public static Color PROCESS_ERROR = new Color(0xff5e5e);
    public static Color PROCESS_ERROR_BORDER = new Color(0x6482b9);
    public static Color PROCESS_FINISHED = new Color(0x19ff19);
    public static Color PROCESS_WAITING_VALIDATION = new Color(0xffff7f);
    public static Color PROCESS_WAITING_PARENT = new Color(0x5ba7ff);

    /**
     * One colour per validation outcome, from not needed to rejected.
     */
    public static Color VALIDATION_NO_NEED = new Color(0xa2aabc);
    public static Color VALIDATION_TO_VALIDATE = new Color(0xffec1c);
    public static Color VALIDATION_VALIDATED = new Color(0x40ff00);
    public static Color VALIDATION_TO_REPROCESS = new Color(0xffa407);
    public static Color VALIDATION_REPROCESSED = new Color(0x8a0808);
    public static Color VALIDATION_REJECTED = new Color(0xaf0200);

    /**
     * Backgrounds for day areas, their headers and batches.
     */
    public static Color DAY_BACKGROUND = new Color(0xeeeeee);
    public static Color DAY_HEADER_BACKGROUND = new Color(0x73a4d1);
    
    public static Color BATCH_BACKGROUND = new Color(0xf9f9f9);

   
    
}
