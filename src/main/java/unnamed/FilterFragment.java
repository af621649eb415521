/*
 * Lets the user lay an overlay, texture or gradient drawable over the image being edited, chosen
 * from one horizontal list whose contents follow the selected category. Creating the view builds
 * the three categories, wires their buttons and builds one adapter over the overlay set. A
 * category button replaces the adapter's array, and a tap is resolved against the category
 * selected at tap time. Position 0 restores the activity's static filter view to the source bitmap
 * at zero alpha. Any other position passes a drawable to EditImageActivity.setFilterImage.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import nextgen.royalty.mirrorphotovideomaker.R;
import nextgen.royalty.mirrorphotovideomaker.activity.EditImageActivity;

public class FilterFragment extends Fragment implements View.OnClickListener {

    /**
     * Each array keeps ic_none at position 0 for the reset case: overlays have 22 entries,
     * textures 17 and gradients 21.
     */
    int[] overlayIds = new int[]{R.drawable.ic_none, R.drawable.overlay_1, R.drawable.overlay_2, R.drawable.overlay_3, R.drawable.overlay_4, R.drawable.overlay_5,
            R.drawable.overlay_6, R.drawable.overlay_7, R.drawable.overlay_8, R.drawable.overlay_9, R.drawable.overlay_10, R.drawable.overlay_11,
            R.drawable.overlay_12, R.drawable.overlay_13, R.drawable.overlay_14, R.drawable.overlay_15, R.drawable.overlay_16, R.drawable.overlay_17,
            R.drawable.overlay_18, R.drawable.overlay_19, R.drawable.overlay_20, R.drawable.overlay_21};
    int[] textureIds = new int[]{R.drawable.ic_none, R.drawable.texture_01, R.drawable.texture_02, R.drawable.texture_03, R.drawable.texture_04,
            R.drawable.texture_05, R.drawable.texture_06, R.drawable.texture_07, R.drawable.texture_08, R.drawable.texture_09, R.drawable.texture_10,
            R.drawable.texture_11, R.drawable.texture_12, R.drawable.texture_13, R.drawable.texture_14, R.drawable.texture_15, R.drawable.texture_16};
    /**
     * The gradient ids are listed out of numeric order and the list shows them in array order, so
     * position 6 gives grad16 and position 8 gives grad6.
     */
    int[] gradientIds = new int[]{R.drawable.ic_none, R.drawable.grad1, R.drawable.grad2, R.drawable.grad3, R.drawable.grad4,
            R.drawable.grad5, R.drawable.grad16, R.drawable.grad17, R.drawable.grad6, R.drawable.grad7, R.drawable.grad8,
            R.drawable.grad9, R.drawable.grad14, R.drawable.grad15, R.drawable.grad10, R.drawable.grad11, R.drawable.grad12,
            R.drawable.grad13, R.drawable.grad18, R.drawable.grad19, R.drawable.grad20};

    private Context context;
    private EditImageActivity editActivity;
    private FilterAdapter adapter;

    private boolean shown;

    private LinearLayout iconLayout;
    private RecyclerView recyclerView;
    LinearLayout layoutOverlay, layoutTexture, layoutGradient;
    private ArrayList<FilterItem> items;
    /**
     * Index into items of the category on screen; selectCategory writes it before the array swap,
     * and the listener reads it on each tap.
     */
    private int selectedIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Requires the host to be an EditImageActivity; context and editActivity are the same
        // object, with context used for the layout manager, the adapter and show().
        editActivity = (EditImageActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);

        if (view != null) {
            bindViews(view);
        } else {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }

        return view;
    }

    private void bindViews(View view) {
        iconLayout = view.findViewById(R.id.llIcon);
        recyclerView = view.findViewById(R.id.recyclerView_filter);

        layoutGradient = view.findViewById(R.id.layGradient);
        layoutTexture = view.findViewById(R.id.layTexture);
        layoutOverlay = view.findViewById(R.id.layOverlay);
        // createItems must run before setupRecycler, which reads items.get(selectedIndex) to seed
        // the adapter with the overlay set.
        createItems();
        bindClickListeners();
        setupRecycler();
    }

    private void createItems() {
        items = new ArrayList<>();

        // The list order sets the indices the buttons pass: overlay 0, texture 1, gradient 2.
        items.add(new FilterItem(R.drawable.thumb_overlay, overlayIds));
        items.add(new FilterItem(R.drawable.thumb_texture, textureIds));
        items.add(new FilterItem(R.drawable.thumb_grad, gradientIds));
    }

    /**
     * The buttons are wired in a different order from the list, but each passes its own category's
     * index, so gradient maps to 2 and texture to 1.
     */
    private void bindClickListeners() {
        layoutOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategory(0);
            }
        });
        layoutGradient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategory(2);
            }
        });
        layoutTexture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategory(1);
            }
        });
    }

    /**
     * Tapping texture, for example, sets selectedIndex to 1 and hands textureIds to the adapter,
     * so a later tap at position 2 applies texture_02.
     */
    private void selectCategory(int index) {
        selectedIndex = index;

        int[] ids = items.get(index).ids;
        if (ids != null) {
            adapter.setFilterIds(ids);
            adapter.setSelectedFilter(index);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {

    }

    private void setupRecycler() {
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);

        adapter = new FilterAdapter(context, items.get(selectedIndex).ids, new FilterAdapter.OnFilterSelectedListener() {
            @Override
            public void onFilterSelected(int position) {
                // Position 0 is the ic_none entry: instead of a drawable, it puts the static
                // sourceBitmap back into the static filterImage and sets that view's alpha to 0.
                if (position == 0) {
                    EditImageActivity.filterImage.setImageBitmap(EditImageActivity.sourceBitmap);
                    EditImageActivity.filterImage.setAlpha(0f);
                }else if (position > 0) {
                    int resId = items.get(selectedIndex).ids[position];
                    editActivity.setFilterImage(resId);
                } else {
                    editActivity.setFilterImage(android.R.color.transparent);
                }
            }
        });

        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Unhides this fragment with the open transition; context must be the FragmentActivity stored
     * in onCreate.
     */
    public void show() {
        shown = true;
        FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager()
                .beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.show(this);
        transaction.commit();
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Pairs a category thumbnail drawable with the id array the list shows for it.
     */
    public static class FilterItem {
        int resId;
        int[] ids;

        FilterItem(int resId, int[] ids) {
            this.resId = resId;
            this.ids = ids;
        }
    }
}
