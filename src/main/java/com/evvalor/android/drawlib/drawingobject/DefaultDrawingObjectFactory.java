/*
 * Maps an integer type code to a newly constructed drawing object of the matching kind, for
 * callers using the DrawingObjectCreator interface. Each call builds a fresh instance with its
 * no-argument constructor, and the context argument does not affect which type is chosen.
 */
package com.evvalor.android.drawlib.drawingobject;

import android.content.Context;

public class DefaultDrawingObjectFactory implements DrawingObjectCreator {

    @Override
    public DrawingObject create(Context context, int drawingObjectType) {
        // Stays null for any code without a case, such as 6, negative codes or codes above 14, so
        // callers must be ready for a null result.
        DrawingObject result = null;

        switch (drawingObjectType) {
            case 0:
                result = new Scribble();
                break;
            case 1:
                result = new Circle();
                break;
            case 2:
                result = new Line();
                break;
            case 3:
                result = new Arrow();
                break;
            case 4:
                result = new Rectangle();
                break;
            case 5:
                result = new ScribbleArrow();
                break;
            case 7:
                result = new Text();
                break;
            case 8:
                result = new Angle();
                break;
            case 9:
                result = new LaserPointer();
                break;
            case 10:
                result = new SelectionRectangle();
                break;
            case 11:
                result = new BoundedText();
                break;
            case 12:
                result = new SpeechBubble();
                break;
            case 13:
                result = new FilledCircle();
                break;
            case 14:
                result = new FilledRectangle();
                break;
            default:
                break;
        }

        return result;
    }

}
