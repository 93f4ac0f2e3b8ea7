/*
 * A drawing surface that records finger strokes into a cls_FingerNote and redraws them. onTouch
 * appends points, or erases nearby ones, using the colour, width and tool held in Cls_GlobalProp.
 * onDraw replays the note's tap list as line segments. m_SetNote must be called before any touch
 * or draw; otherwise the resulting exception is caught and logged and nothing is drawn.
 */
package zenratra.dev;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.Iterator;

public class cls_DrawViewFinger extends View implements View.OnTouchListener {

    cls_FingerNote m_Note;
    Paint paint = new Paint();

    public cls_DrawViewFinger(Context mContext) {
        super(mContext);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.setOnTouchListener(this);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        // Each new view resets the shared tool to 1, so the eraser (tool 2) is off at start.
        Cls_GlobalProp.m_Prop_ToolSelected = 1;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);

        try {
        	
        	cls_FingerNoteTap PrevPoint = null;
        	// Counts points in the current stroke; a segment is drawn only from the second point
        	// on. Taps A, B, separator, C, D give lines A-B and C-D but no line B-C.
        	int nCt = 0;
        	

            for (Iterator<cls_FingerNoteTap> iterator = m_Note.m_Taps.iterator(); iterator.hasNext();) {
           	        	
            	cls_FingerNoteTap point = iterator.next();           	
           	
                // a point at -10 separates strokes (or marks an erased point)
                if (point.m_X == Cls_GlobalProp.NULLCOORD){ nCt = 0; continue; }
                
                if( nCt > 0 ){
                   	// Each segment takes the colour and width stored on its starting point.
                   	paint.setColor(PrevPoint.m_Color);
               		paint.setStrokeWidth(PrevPoint.m_Spessore);               		         		
               		try{
               		    if( (PrevPoint.m_X != Cls_GlobalProp.NULLCOORD) && (point.m_X != Cls_GlobalProp.NULLCOORD) ){
               			   canvas.drawLine(PrevPoint.m_X,PrevPoint.m_Y,point.m_X,point.m_Y,paint);
               		    }
               		}catch (Exception e) {Cls_Funz.LogCat("drawing.. " + e.getMessage(), true);}
                }           
                
                PrevPoint = point; 
                ++nCt;
            }

        } catch (Exception e) {Cls_Funz.LogCat("onDraw.. " + e.getMessage(), true);}
        
        
    }
    
    
    /**
     * Only updates the shared settings; points added afterwards pick them up in onTouch.
     */
    public void m_setPaintStyle(int color,int widthBrush){

        Cls_GlobalProp.m_Prop_IndexPrefsColor = color;
        Cls_GlobalProp.m_Prop_IndexPrefsBrush = widthBrush;
        Cls_Funz.LogCat("m_setPaintStyle()",true);
    }

    public boolean onTouch(View v, MotionEvent event) {  
           	
       try{
    	   
    	  // tool 2 is the eraser
    	  if( Cls_GlobalProp.m_Prop_ToolSelected != 2 ){
	       // Lifting the finger appends a separator so the next stroke does not join this one. No
	       // redraw is needed because nothing visible changes.
	       if(event.getAction() == MotionEvent.ACTION_UP) {
	           m_Note.m_AddPoint(Cls_GlobalProp.NULLCOORD, Cls_GlobalProp.NULLCOORD, Cls_GlobalProp.m_Prop_IndexPrefsColor, Cls_GlobalProp.m_Prop_IndexPrefsBrush,true);
	        }else{        	
	           m_Note.m_AddPoint(event.getX(), event.getY(), Cls_GlobalProp.m_Prop_IndexPrefsColor, Cls_GlobalProp.m_Prop_IndexPrefsBrush,true);
	           invalidate();
	        }
    	  }else{
    		  
    	  	// Erased points become separators, so erasing the middle of a stroke splits it in two.
    	  	// The view redraws only if something was hit.
    	  	if(m_Note.m_ErasePoint(event.getX(), event.getY()))
    	  	{
    	  		invalidate();
    	  	}
    		  
    	  }
       }catch (Exception e) {Cls_Funz.LogCat("onDraw.. " + e.getMessage(), true);} 
       
        
       // Consuming every event keeps MOVE and UP events arriving after DOWN.
       return true;
    }
    public void m_SetNote(cls_FingerNote Note) {
    	m_Note = Note;
    }    
}
