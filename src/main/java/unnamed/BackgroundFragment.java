/*
 * Lets the user pick a background for the image being edited from three drawable sets, all shown
 * in one horizontal list. Creating the view builds the three categories, wires the three category
 * buttons and creates a single adapter over the first set. A category button swaps the adapter's
 * id array. A tap in the list is resolved against whichever category is selected at that moment
 * and is passed to the hosting EditImageActivity.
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

public class BackgroundFragment extends Fragment implements View.OnClickListener {

    /**
     * Each category array starts with ic_none at position 0, which the selection listener treats
     * as clearing the background rather than as a drawable; wood has 12 entries, hearts 21 and
     * patterns 16.
     */
    int[] woodIds = new int[]{R.drawable.ic_none, R.drawable.bk_wood1, R.drawable.bk_wood2, R.drawable.bk_wood3, R.drawable.bk_wood4
            , R.drawable.bk_wood5, R.drawable.bk_wood6, R.drawable.bk_wood7, R.drawable.bk_wood8, R.drawable.bk_wood9, R.drawable.bk_wood10
            , R.drawable.bk_wood11};
    int[] heartIds = new int[]{R.drawable.ic_none, R.drawable.bk_heart1, R.drawable.bk_heart2, R.drawable.bk_heart3, R.drawable.bk_heart4
            , R.drawable.bk_heart5, R.drawable.bk_heart6, R.drawable.bk_heart7, R.drawable.bk_heart8, R.drawable.bk_heart9, R.drawable.bk_heart10
            , R.drawable.bk_heart11, R.drawable.bk_heart12, R.drawable.bk_heart13, R.drawable.bk_heart14, R.drawable.bk_heart15, R.drawable.bk_heart16
            , R.drawable.bk_heart17, R.drawable.bk_heart18, R.drawable.bk_heart19, R.drawable.bk_heart20};
    int[] patternIds = new int[]{R.drawable.ic_none, R.drawable.bk_pattern1, R.drawable.bk_pattern2, R.drawable.bk_pattern3, R.drawable.bk_pattern4
            , R.drawable.bk_pattern5, R.drawable.bk_pattern6, R.drawable.bk_pattern7, R.drawable.bk_pattern8, R.drawable.bk_pattern9, R.drawable.bk_pattern10
            , R.drawable.bk_pattern11, R.drawable.bk_pattern12, R.drawable.bk_pattern13, R.drawable.bk_pattern14, R.drawable.bk_pattern15};
    private Context context;
    private EditImageActivity editActivity;
    private BackgroundAdapter adapter;
    /**
     * Set by show() and only read back by isShown(); it records that show ran, not whether the
     * fragment is visible now.
     */
    private boolean shown;

    private LinearLayout iconLayout;
    private RecyclerView recyclerView;
    LinearLayout layoutFirst, layoutSecond, layoutThird;
    private ArrayList<BackgroundItem> items;
    /**
     * Index into items of the category the list currently shows; selectCategory and the adapter
     * listener both rely on it matching the ids held by the adapter.
     */
    private int selectedIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The cast throws ClassCastException unless the host is an EditImageActivity; context
        // holds the same activity for the layout manager, the adapter and show().
        editActivity = (EditImageActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_background, container, false);

        if (view != null) {
            bindViews(view);
        } else {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }

        return view;
    }

    /**
     * createItems must fill items before setupRecycler reads items.get(selectedIndex) to seed the
     * adapter.
     */
    private void bindViews(View view) {
        iconLayout = view.findViewById(R.id.llIcon);
        recyclerView = view.findViewById(R.id.recyclerView_background);
        layoutFirst = view.findViewById(R.id.lay1);
        layoutSecond = view.findViewById(R.id.lay2);
        layoutThird = view.findViewById(R.id.lay3);

        createItems();
        bindClickListeners();
        setupRecycler();
    }

    private void createItems() {
        items = new ArrayList<>();

        // List order sets the indices the buttons pass: 0 wood, 1 hearts, 2 patterns; the first
        // argument is the category's preview drawable.
        items.add(new BackgroundItem(R.drawable.bk_wood3, woodIds));
        items.add(new BackgroundItem(R.drawable.bk_heart12, heartIds));
        items.add(new BackgroundItem(R.drawable.bk_pattern1, patternIds));
    }

    private void bindClickListeners() {
        layoutFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategory(0);
            }
        });
        layoutSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategory(1);
            }
        });
        layoutThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategory(2);
            }
        });
    }

    /**
     * Records the index before swapping the array, so later taps are looked up in the array the
     * list now shows; after selectCategory(1), a tap at position 3 resolves to heartIds[3],
     * bk_heart3.
     */
    private void selectCategory(int index) {
        selectedIndex = index;

        int[] ids = items.get(index).ids;
        adapter.setBackgroundIds(ids);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {

    }

    private void setupRecycler() {
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);

        // The listener reads items.get(selectedIndex) at tap time instead of capturing one array
        // here, which keeps it correct after a category switch.
        adapter = new BackgroundAdapter(context, items.get(selectedIndex).ids, new BackgroundAdapter.BackgroundSelectListener() {
            @Override
            public void onSelected(int position) {
                // Position 0 is the ic_none entry, so it sends -1 instead of a resource id; any
                // higher position sends the drawable at that index of the current category.
                if (position > 0) {
                    int resId = items.get(selectedIndex).ids[position];
                    editActivity.setBackgroundImage(resId);
                } else {
                    editActivity.setBackgroundImage(-1);
                }
            }
        });

        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Casts context to FragmentActivity, so it works only after onCreate has stored the host; the
     * transaction only unhides this fragment with the open transition.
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
     * Pairs a category's preview drawable with the id array its list shows; the array field refers
     * to the same array the fragment declared.
     */
    public static class BackgroundItem {
        int resId;
        int[] ids;

        BackgroundItem(int resId, int[] ids) {
            this.resId = resId;
            this.ids = ids;
        }
    }
}
