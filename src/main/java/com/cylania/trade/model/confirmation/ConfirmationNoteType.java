/*
 * Two severities a confirmation note can carry, exported to JavaScript.
 */
package com.cylania.trade.model.confirmation;

import jsinterop.annotations.JsType;

@JsType
public enum ConfirmationNoteType {

    WARNING,
    ERROR

}
