/*
 * Lets the user type text, pick its color and font from two horizontal lists, then add the text to
 * the image or discard it. Color and font taps change the EditText directly. On done, the EditText
 * goes to the hosting EditImageActivity's addTextSticker before resetEditor runs. show commits a
 * transaction that reveals the fragment and sets the flag isShowing returns.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.IOException;

import nextgen.royalty.mirrorphotovideomaker.R;
import nextgen.royalty.mirrorphotovideomaker.system.App;
import nextgen.royalty.mirrorphotovideomaker.activity.EditImageActivity;

public class TextFragment extends Fragment implements View.OnClickListener{

    private Context context;
    private ImageView cancelButton;
    private ImageView doneButton;
    private EditText textInput;
    private RecyclerView fontList;
    private RecyclerView colorList;
    private EditImageActivity editActivity;
    private String[] fontNames;
    private long lastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The host must be an EditImageActivity or this cast throws; the done and cancel handlers
        // call into it.
        editActivity = (EditImageActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text,container,false);
        if (view!= null){
            initViews(view);
        }else {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }
    
    private void initViews(View view){
        colorList = view.findViewById(R.id.recyclerView_color);
        fontList = view.findViewById(R.id.recyclerView_font);
        cancelButton = view.findViewById(R.id.iv_cancel_text);
        doneButton = view.findViewById(R.id.iv_done_text);
        textInput = view.findViewById(R.id.ed_add_text);
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // Both lists use context, which onCreate set before the view was created.
        setupColorList();
        setupFontList();
    }

    private void setupColorList(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ColorAdapter colorAdapter = new ColorAdapter(new BorderAdapter.OnBorderSelectedListener() {
            @Override
            public void onPositionClicked(int color) {
                // The color adapter passes the color itself, not its list position.
                textInput.setTextColor(color);
                // Asks for a redraw so the new color appears right away.
                textInput.invalidate();
            }
        }, 0, 0);
        colorList.setLayoutManager(layoutManager);
        colorList.setAdapter(colorAdapter);
        colorList.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Returns the file names under the assets folder font, or null if listing throws IOException,
     * after printing the stack trace.
     */
    private String[] listFonts(){
        String[] files = null;
        try {
            files = context.getAssets().list("font");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return files;
    }
    
    private void setupFontList(){
        fontNames = listFonts();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        FontAdapter fontAdapter = new FontAdapter(fontNames, new BorderAdapter.OnBorderSelectedListener() {
            @Override
            public void onPositionClicked(int position) {
                // The adapter was built from this same fontNames array, so the clicked position
                // indexes straight into it. The typeface is loaded from the asset path font/ plus
                // the name on every tap.
                String fontName = fontNames[position];
                Typeface typeface =  Typeface.createFromAsset(App.app.getAssets(), "font/" + fontName);
                textInput.setTypeface(typeface);
            }
        },0,0);
        fontList.setLayoutManager(layoutManager);
        fontList.setAdapter(fontAdapter);
        fontList.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onClick(View view) {
        // ignore clicks within 500 ms of the previous one
        if (SystemClock.elapsedRealtime() - this.lastClickTime < 500) {
            return;
        }
        // Only accepted clicks move the timestamp, so a rapid burst is measured from the last
        // click that went through.
        this.lastClickTime = SystemClock.elapsedRealtime();
        switch (view.getId()){

            case R.id.iv_cancel_text:
                editActivity.resetEditor();
                break;
            case R.id.iv_done_text:
                // The EditText is handed over with its current text, color and typeface before
                // resetEditor runs.
                editActivity.addTextSticker(textInput);
                editActivity.resetEditor();
                break;
                default:
                    break;
        }
    }
    
    private boolean visible;
    /**
     * onCreate must have run first, since context is cast to FragmentActivity to get the fragment
     * manager.
     */
    public void show(){
        this.visible = true;
        FragmentManager fm = ((FragmentActivity)this.context).getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.show(this);
        transaction.commit();
    }
    
    public boolean isShowing(){
        return this.visible;
    }
}
