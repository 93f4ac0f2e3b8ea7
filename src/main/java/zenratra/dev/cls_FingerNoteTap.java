/*
 * Holds one recorded point of a note: its position, its stroke colour and its thickness. The
 * two-argument constructor takes colour and thickness from the current new-note settings in
 * Cls_GlobalProp.
 */
package zenratra.dev;

import android.graphics.Color;

public class cls_FingerNoteTap
{
    float m_X = Cls_GlobalProp.NULLCOORD;
    float m_Y = Cls_GlobalProp.NULLCOORD;
    float m_Spessore = Cls_GlobalProp.CONST_BRUSH_DEFAULT;
    int m_Color = Color.BLACK;

    cls_FingerNoteTap (float nX, float nY)
    {
        m_X = nX;
        m_Y = nY;
        m_Color = Cls_GlobalProp.config_COLOR_NEWNOTE;
        m_Spessore = Cls_GlobalProp.config_BRUSH_NEWNOTE;
    }

    cls_FingerNoteTap (float nX, float nY, int nColor, float nSpessore)
    {
        m_X = nX;
        m_Y = nY;
        m_Color = nColor;
        m_Spessore = nSpessore;
    }
}
