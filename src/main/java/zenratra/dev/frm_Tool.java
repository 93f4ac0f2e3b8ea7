/*
 * A full-screen settings screen offers four spinners for drawing tool, pen color, brush size and
 * background. Each spinner is filled from a string-array resource and preselected from the
 * matching static field of Cls_GlobalProp. A later user choice makes its listener write the new
 * value back into that field and call m_ProcessFinish, which returns RESULT_OK and closes the
 * screen, so one visit changes one setting. The result intent carries only the "TOOLPROC" marker;
 * the chosen values travel through the static fields.
 */
package zenratra.dev;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Each of the four boolean fields belongs to one spinner listener and lets it ignore the callback
 * Android delivers for the spinner's initial selection, so that callback does not close the
 * screen.
 */
public class frm_Tool extends AppCompatActivity {

    //Init Flag
    boolean bFlagSelectedTool = false;
    boolean bFlagSelectedColor = false;
    boolean bFlagSelectedBrush = false;
    boolean bFlagSelectedBackGround = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar; both window changes happen before setContentView, and
        // requestWindowFeature in particular must precede it or the platform throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.frm_tool_layout);

        //-- PENCIL / ERASER --//
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.Tool, android.R.layout.simple_spinner_item);
        // The same adapter, spinner variable and pattern are reused for all four spinners: fill
        // from an array resource, preselect from the global state, then attach a listener.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) findViewById(R.id.spinnerTool);
        spinner.setAdapter(adapter);

        //Spinner selected set
        if(Cls_GlobalProp.m_Prop_ToolSelected == 1) {
            // Tool code 1 selects position 0 and code 2 position 1; any other stored code leaves
            // the spinner on its default position 0.
            spinner.setSelection(0);
        }else if(Cls_GlobalProp.m_Prop_ToolSelected == 2){
            spinner.setSelection(1);
        }

        //-- ChangeEvent --//
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first call comes from the initial selection and is ignored
                if(!bFlagSelectedTool){
                    // The listener is attached after setSelection, but the spinner still reports
                    // its initial selection once on layout; that first call only sets the flag.
                    bFlagSelectedTool = true;
                }else{
                    int nSelectedTool = -1;
                    // The choice is matched on item text, upper-cased, so the array order does not
                    // matter here, only the spelling of "PENCIL" and "ERASER".
                    String stVal = (String) parent.getItemAtPosition(position);
                    if(stVal.toUpperCase().equals("PENCIL")){
                        nSelectedTool = 1;
                        Cls_GlobalProp.m_Prop_ToolSelected = nSelectedTool;
                    }else if(stVal.toUpperCase().equals("ERASER")){
                        nSelectedTool = 2;
                        Cls_GlobalProp.m_Prop_ToolSelected = nSelectedTool;
                    }
                    // If the text matched neither tool, nothing is stored and the screen stays
                    // open.
                    if(nSelectedTool != -1){
                        //Process FInish
                        m_ProcessFinish();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        //-- PEN COLOR --//
        adapter = ArrayAdapter.createFromResource(
                this, R.array.PenColor, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner = (Spinner) findViewById(R.id.spinnerPenColor);
        spinner.setAdapter(adapter);

        //Spinner selected set
        if(Cls_GlobalProp.m_Prop_IndexPrefsColor == Color.BLACK) {
            // The pen color field holds an android Color int, not an index; for example Color.BLUE
            // selects position 1, so preselection assumes the array order black, blue, red, green,
            // while the listener below matches by text.
            spinner.setSelection(0);
        }else if(Cls_GlobalProp.m_Prop_IndexPrefsColor == Color.BLUE){
            spinner.setSelection(1);
        }else if(Cls_GlobalProp.m_Prop_IndexPrefsColor == Color.RED){
            spinner.setSelection(2);
        }else if(Cls_GlobalProp.m_Prop_IndexPrefsColor == Color.GREEN){
            spinner.setSelection(3);
        }

        //-- ChangeEvent --//
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(!bFlagSelectedColor){
                    bFlagSelectedColor = true;
                }else{
                    // -1 marks that no color name matched; the global field is written only after
                    // a match.
                    int nSelectedColor = -1;
                    String stVal = (String) parent.getItemAtPosition(position);
                    if(stVal.toUpperCase().equals("BLACK")){
                        nSelectedColor = Color.BLACK;
                    }else if(stVal.toUpperCase().equals("BLUE")){
                        nSelectedColor = Color.BLUE;
                    }else if(stVal.toUpperCase().equals("GREEN")){
                        nSelectedColor = Color.GREEN;
                    }else if(stVal.toUpperCase().equals("RED")){
                        nSelectedColor = Color.RED;
                    }
                    if(nSelectedColor != -1){
                        Cls_GlobalProp.m_Prop_IndexPrefsColor = nSelectedColor;
                        //Process FInish
                        m_ProcessFinish();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        //-- BRUSH sIZE --//
        adapter = ArrayAdapter.createFromResource(
                this, R.array.Brush, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner = (Spinner) findViewById(R.id.spinnerBrush);
        spinner.setAdapter(adapter);

        //Spinner selected set
        if(Cls_GlobalProp.m_Prop_IndexPrefsBrush == 2) {
            // Brush sizes 2, 3, 4, 6 and 8 map to positions 0 to 4; any other stored size leaves
            // position 0 selected.
            spinner.setSelection(0);
        }else if(Cls_GlobalProp.m_Prop_IndexPrefsBrush == 3){
            spinner.setSelection(1);
        }else if(Cls_GlobalProp.m_Prop_IndexPrefsBrush == 4){
            spinner.setSelection(2);
        }else if(Cls_GlobalProp.m_Prop_IndexPrefsBrush == 6){
            spinner.setSelection(3);
        }else if(Cls_GlobalProp.m_Prop_IndexPrefsBrush == 8){
            spinner.setSelection(4);
        }

        //-- ChangeEvent --//
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(!bFlagSelectedBrush){
                    bFlagSelectedBrush = true;
                }else{
                    // The checks below are independent ifs, but at most one can match because each
                    // compares against a different exact digit string; for example the item "6"
                    // stores 6, while "6 px" would match nothing and leave the screen open.
                    int nSelectedBrush = -1;
                    String stVal = (String) parent.getItemAtPosition(position);
                    if(stVal.toUpperCase().equals("2")){
                        nSelectedBrush = 2;
                    }
                    if(stVal.toUpperCase().equals("3")){
                        nSelectedBrush = 3;
                    }
                    if(stVal.toUpperCase().equals("4")){
                        nSelectedBrush = 4;
                    }
                    if(stVal.toUpperCase().equals("6")){
                        nSelectedBrush = 6;
                    }
                    if(stVal.toUpperCase().equals("8")){
                        nSelectedBrush = 8;
                    }

                    if(nSelectedBrush != -1){
                        Cls_GlobalProp.m_Prop_IndexPrefsBrush = nSelectedBrush;
                        //Process FInish
                        m_ProcessFinish();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        //-- BackGround --//
        adapter = ArrayAdapter.createFromResource(
                this, R.array.Background, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner = (Spinner) findViewById(R.id.spinnerBackground);
        spinner.setAdapter(adapter);

        //Spinner selected set
        if(Cls_GlobalProp.m_Prop_CurrentBackground.toUpperCase().equals("COPYBOOK")) {
            // m_Prop_CurrentBackground must be non-null here, since toUpperCase is called on it;
            // the comparison is case-insensitive, so "Dark" selects position 2.
            spinner.setSelection(0);
        }else if(Cls_GlobalProp.m_Prop_CurrentBackground.toUpperCase().equals("POST-IT")){
            spinner.setSelection(1);
        }else if(Cls_GlobalProp.m_Prop_CurrentBackground.toUpperCase().equals("DARK")){
            spinner.setSelection(2);
        }else if(Cls_GlobalProp.m_Prop_CurrentBackground.toUpperCase().equals("CAMERA")){
            spinner.setSelection(3);
        }

        //-- ChangeEvent --//
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(!bFlagSelectedBackGround){
                    bFlagSelectedBackGround = true;
                }else{
                    // An empty string marks that no background name matched.
                    String stSelectedBackGround = "";
                    String stVal = (String) parent.getItemAtPosition(position);
                    // The stored value is always the upper-case constant, whatever case the array
                    // item uses; for example an item "Post-it" is stored as "POST-IT".
                    if(stVal.toUpperCase().equals("COPYBOOK")){
                        stSelectedBackGround = "COPYBOOK";
                    }
                    if(stVal.toUpperCase().equals("POST-IT")){
                        stSelectedBackGround = "POST-IT";
                    }
                    if(stVal.toUpperCase().equals("DARK")){
                        stSelectedBackGround = "DARK";
                    }
                    if(stVal.toUpperCase().equals("CAMERA")){
                        stSelectedBackGround = "CAMERA";
                    }

                    // Only a recognised name updates the global background and ends the screen.
                    if(!stSelectedBackGround.equals("")){
                        Cls_GlobalProp.m_Prop_CurrentBackground = stSelectedBackGround;
                        //Process FInish
                        m_ProcessFinish();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

    }

    /**
     * Called by every listener only after it has written its value into Cls_GlobalProp, so the
     * state is already updated when the caller resumes.
     */
    private void m_ProcessFinish(){
        //Close Form
        Intent intent = new Intent();
        //Props
        intent.putExtra("TOOLPROC", "OK");
        // The result must be set before finish so it is delivered to the activity that started
        // this one.
        setResult(RESULT_OK, intent);
        finish();
    }


}
