/*
 * Shows a sticker picker made of a row of group icons and a ViewPager. Each page is a six-column
 * grid of up to twelve stickers, with one dot indicator per page. show resets to the first group
 * and builds the icons and pages; tapping a group icon reloads currentIds and rebuilds the pages,
 * and the adapter fills each page lazily from its twelve-id slice. A grid tap turns the page and
 * cell into an index into the selected group's resource array and hands that drawable to the
 * hosting EditImageActivity. The static currentPage is shared by the page listener, the pager
 * refresh and the click handler.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import nextgen.royalty.mirrorphotovideomaker.R;
import nextgen.royalty.mirrorphotovideomaker.activity.EditImageActivity;

public class StickerFragment extends Fragment implements View.OnClickListener{

    /**
     * Static, so every instance of this fragment shares it; the grid click handler multiplies it
     * by 12 to get the page offset.
     */
    private static  int currentPage = 0;
    private ViewPager viewPager;
    private StickerPagerAdapter pagerAdapter;
    /**
     * One RelativeLayout wrapping a SafeGridView per page of the selected group; the pager adapter
     * reads pages by position.
     */
    private List<View> pages = new ArrayList<>();
    private int selectedGroup = 0;
    /**
     * Ids of the selected group, set by loadGroupPages; the adapter slices it into pages and the
     * click handler checks indexes against its size.
     */
    private List<Integer> currentIds = new ArrayList<>();
    private Context context;
    public List<StickerGroup> stickerGroups = new ArrayList<>();
    private LinearLayout indicatorLayout;
    private LinearLayout iconLayout;
    private int selectedType = 0;
    /**
     * show points this at stickerGroups itself, so both names refer to one list.
     */
    public List<StickerGroup> displayedGroups = new ArrayList<>();

    /**
     * A click indexes this array directly, not the group's id list, so this array must keep the
     * same order as the list the constructor builds from it.
     */
    int[] accessoryIcons = {R.mipmap.accessory1, R.mipmap.accessory2, R.mipmap.accessory3,
            R.mipmap.accessory4, R.mipmap.accessory5, R.mipmap.accessory6,
            R.mipmap.accessory7, R.mipmap.accessory8, R.mipmap.accessory9,
            R.mipmap.accessory10, R.mipmap.accessory11, R.mipmap.accessory12,
            R.mipmap.accessory13, R.mipmap.accessory14, R.mipmap.accessory15,
            R.mipmap.accessory16, R.mipmap.accessory17, R.mipmap.accessory18,
            R.mipmap.accessory19, R.mipmap.accessory20, R.mipmap.accessory21,
            R.mipmap.accessory22, R.mipmap.accessory23, R.mipmap.accessory24,
            R.mipmap.accessory25, R.mipmap.accessory26, R.mipmap.accessory27,
            R.mipmap.accessory28, R.mipmap.accessory29, R.mipmap.accessory30,
            R.mipmap.accessory31, R.mipmap.accessory32, R.mipmap.accessory33,
            R.mipmap.accessory34, R.mipmap.accessory35, R.mipmap.accessory36,
            R.mipmap.accessory37, R.mipmap.accessory38, R.mipmap.accessory39,
            R.mipmap.accessory40, R.mipmap.accessory41, R.mipmap.accessory42,
            R.mipmap.accessory43, R.mipmap.accessory44, R.mipmap.accessory45,
            R.mipmap.accessory46, R.mipmap.accessory47, R.mipmap.accessory48,
            R.mipmap.accessory49, R.mipmap.accessory50, R.mipmap.accessory51,
            R.mipmap.accessory52, R.mipmap.accessory53, R.mipmap.accessory54,
            R.mipmap.accessory55, R.mipmap.accessory56, R.mipmap.accessory57};

    int[] candyIcons = {R.mipmap.candy1, R.mipmap.candy2, R.mipmap.candy3,
            R.mipmap.candy4, R.mipmap.candy5, R.mipmap.candy6,
            R.mipmap.candy7, R.mipmap.candy8, R.mipmap.candy9,
            R.mipmap.candy10, R.mipmap.candy11, R.mipmap.candy12,
            R.mipmap.candy13, R.mipmap.candy14, R.mipmap.candy15,
            R.mipmap.candy16, R.mipmap.candy17, R.mipmap.candy18,
            R.mipmap.candy19, R.mipmap.candy20};
    
    int[] emojiIcons = {R.mipmap.emoji1, R.mipmap.emoji2, R.mipmap.emoji3,
            R.mipmap.emoji4, R.mipmap.emoji5, R.mipmap.emoji6,
            R.mipmap.emoji7, R.mipmap.emoji8, R.mipmap.emoji9,
            R.mipmap.emoji10, R.mipmap.emoji11, R.mipmap.emoji12,
            R.mipmap.emoji13, R.mipmap.emoji14, R.mipmap.emoji15,
            R.mipmap.emoji16, R.mipmap.emoji17, R.mipmap.emoji18,
            R.mipmap.emoji19, R.mipmap.emoji20, R.mipmap.emoji21,
            R.mipmap.emoji22, R.mipmap.emoji23, R.mipmap.emoji24,
            R.mipmap.emoji25, R.mipmap.emoji26, R.mipmap.emoji27,
            R.mipmap.emoji28, R.mipmap.emoji29, R.mipmap.emoji30,
            R.mipmap.emoji31, R.mipmap.emoji32, R.mipmap.emoji33,
            R.mipmap.emoji34, R.mipmap.emoji35, R.mipmap.emoji36,
            R.mipmap.emoji37, R.mipmap.emoji38, R.mipmap.emoji39,
            R.mipmap.emoji40, R.mipmap.emoji41, R.mipmap.emoji42,
            R.mipmap.emoji43, R.mipmap.emoji44, R.mipmap.emoji45,
            R.mipmap.emoji46, R.mipmap.emoji47, R.mipmap.emoji48,
            R.mipmap.emoji49, R.mipmap.emoji50, R.mipmap.emoji51,
            R.mipmap.emoji52, R.mipmap.emoji53, R.mipmap.emoji54,
            R.mipmap.emoji55, R.mipmap.emoji56, R.mipmap.emoji57,
            R.mipmap.emoji58, R.mipmap.emoji59,};

    int[] flowerIcons = {R.mipmap.flower1, R.mipmap.flower2, R.mipmap.flower3,
            R.mipmap.flower4, R.mipmap.flower5, R.mipmap.flower6,
            R.mipmap.flower7, R.mipmap.flower8, R.mipmap.flower9,
            R.mipmap.flower10, R.mipmap.flower11, R.mipmap.flower12,
            R.mipmap.flower13, R.mipmap.flower14, R.mipmap.flower15,
    };

    int[] loveIcons = {R.mipmap.love1, R.mipmap.love2, R.mipmap.love3,
            R.mipmap.love4, R.mipmap.love5, R.mipmap.love6,
            R.mipmap.love7, R.mipmap.love8, R.mipmap.love9,
            R.mipmap.love10, R.mipmap.love11, R.mipmap.love12,
            R.mipmap.love13, R.mipmap.love14, R.mipmap.love15,
            R.mipmap.love16, R.mipmap.love17, R.mipmap.love18,
            R.mipmap.love19, R.mipmap.love20, R.mipmap.love21,
            R.mipmap.love22, R.mipmap.love23, R.mipmap.love24,
            R.mipmap.love25, R.mipmap.love26, R.mipmap.love27,
            R.mipmap.love28, R.mipmap.love29};

    /**
     * position is the cell within the current page, so the absolute index adds twelve per earlier
     * page: cell 3 on page 2 gives 3 + 2 * 12 = 27. resetEditor runs before the bounds check.
     * selectedType picks which array supplies the resource for addSticker, in the same order as
     * stickerGroups.
     */
    AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (currentIds !=null){
                        if (!currentIds.isEmpty()){
                            // 12 stickers per page
                            int selectedId = position + currentPage*12;
                            EditImageActivity editImageActivity = (EditImageActivity) getActivity();
                            editImageActivity.resetEditor();
                            // Skips a cell index past the group's end, such as one on a short last
                            // page.
                            if (selectedId < currentIds.size()){
                                int iconId = -1;
                                switch (selectedType){
                                    case 0:
                                        iconId = accessoryIcons[selectedId];
                                        break;
                                    case 1:
                                        iconId = candyIcons[selectedId];
                                        break;
                                    case 2:
                                        iconId = emojiIcons[selectedId];
                                        break;
                                    case 3:
                                        iconId = flowerIcons[selectedId];
                                        break;
                                    case 4:
                                        iconId = loveIcons[selectedId];
                                        break;
                                    default:
                                        break;
                                }
                                
                                editImageActivity.addSticker(iconId);
                            }
                        }
                    }
                }
            };

    /**
     * Copies each resource array into a boxed list and registers the five groups in a fixed order;
     * selectedType follows that order in the click handler, and each group's icon is its first
     * sticker.
     */
    public StickerFragment() {
        List<Integer> accessoryList = new ArrayList<>();
        List<Integer> candyList = new ArrayList<>();
        List<Integer> emojiList = new ArrayList<>();
        List<Integer> flowerList = new ArrayList<>();
        List<Integer> loveList = new ArrayList<>();
        for (int id : accessoryIcons) {
            accessoryList.add(id);
        }
        for (int id : candyIcons) {
            candyList.add(id);
        }
        for (int id : emojiIcons) {
            emojiList.add(id);
        }
        for (int id : flowerIcons) {
            flowerList.add(id);
        }
        for (int id : loveIcons) {
            loveList.add(id);
        }
        stickerGroups.add(new StickerGroup(R.mipmap.accessory1, "accessory", accessoryList));
        stickerGroups.add(new StickerGroup(R.mipmap.candy1, "candy", candyList));
        stickerGroups.add(new StickerGroup(R.mipmap.emoji1, "emoji", emojiList));
        stickerGroups.add(new StickerGroup(R.mipmap.flower1, "flower", flowerList));
        stickerGroups.add(new StickerGroup(R.mipmap.love1, "love", loveList));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used later to build views and resolve dimensions; show also casts it to FragmentActivity
        // to reach the fragment manager.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker, container, false);
        // initViews wires the pager and layouts only when the layout inflated; show later relies
        // on those fields.
        if (view != null) {
            initViews(view);
        } else {
            view = super.onCreateView(inflater,container,savedInstanceState);
        }

        return view;
    }

    private void initViews(View view){
        viewPager = view.findViewById(R.id.vpSticker);
        // Divides before multiplying, so with a width of 1080 each grid cell is 180 px and the
        // pager is 360 px, two rows of the six-column grid.
        viewPager.getLayoutParams().height = ScreenSize.width / 6 * 2;
        indicatorLayout = view.findViewById(R.id.llIndicator);
        iconLayout = view.findViewById(R.id.llIcon);
        // Integer math on the screen height, e.g. 1920 * 5 / 6 = 1600.
        iconLayout.getLayoutParams().height = ScreenSize.height*5/6;
        pagerAdapter = new StickerPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new StickerPageListener());
    }

    /**
     * Rebuilds one dot per page, all sharing a single LayoutParams with the
     * sticker_indicator_padding margin on both sides. refreshPage then calls updateIndicator,
     * which sets the final selected and normal backgrounds.
     */
    private void showIndicators(int pages){
        indicatorLayout.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT
        );
        int margin = (int) context.getResources()
                .getDimension(R.dimen.sticker_indicator_padding);
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        for (int i=0;i<pages;i++){
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(layoutParams);
            if (i==0){
                imageView.setBackgroundResource(R.drawable.xml_circle_normal);
            } else{
                imageView.setBackgroundResource(R.drawable.xml_circle_selected);
            }
            this.indicatorLayout.addView(imageView);
        }
    }

    /**
     * Inflates one square icon cell per displayed group, sized from the screen height, with the
     * image at three quarters of the cell. Each cell's view id is set to its group index, which
     * the click handler reads back as selectedGroup.
     */
    private void refreshIcons(){
        this.iconLayout.removeAllViews();
        final int size = ScreenSize.height*5/6;
        for (int i=0; i < this.displayedGroups.size(); i++){
            StickerGroup group = this.displayedGroups.get(i);
            View iconView = LinearLayout.inflate(this.context, R.layout.adapter_sticker_icon, null);
            LinearLayout layout = iconView.findViewById(R.id.llSize);
            layout.getLayoutParams().height = size;
            layout.getLayoutParams().width = size;
            ImageView iconImage = iconView.findViewById(R.id.imgIcon);
            iconImage.getLayoutParams().height = size*3/4;
            iconImage.getLayoutParams().width = size*3/4;
            iconView.setId(i);
            final int index = i;
            if (group != null) {
                iconImage.setImageResource(group.getIconRes());
            } else {
                iconImage.setImageResource(R.mipmap.ic_launcher);
            }
            iconView.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    StickerFragment.this.selectedGroup = view.getId();
                                    // A new group always opens on its first page. The page
                                    // listener is detached so the rebuild in refreshPage reports
                                    // no page changes, and refreshPage attaches a fresh one when
                                    // done.
                                    StickerFragment.currentPage = 0;
                                    StickerFragment.this.viewPager.setOnPageChangeListener(null);
                                    StickerFragment.this.refreshPage();
                                    // index equals the view id here, so selectedType and
                                    // selectedGroup end up equal; it is set after the rebuild,
                                    // which does not read it.
                                    StickerFragment.this.selectedType = index;
                                }
                            });  
            this.iconLayout.addView(iconView);
        }
    }
    
    /**
     * The order matters. pages must be rebuilt before notifyDataSetChanged so getCount reports the
     * new size, and the dots are updated only after showIndicators has recreated them.
     */
    private void refreshPage(){
        loadGroupPages();
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentPage);
        updateIndicator(currentPage);
        viewPager.setOnPageChangeListener(new StickerPageListener());
    }

    /**
     * Page count is the ceiling of size / 12. 57 ids give 4 with remainder 9, so 5 pages; 12 ids
     * give exactly 1; an empty group gives 0 pages and no dots. Each page starts as an empty grid
     * shell that instantiateItem fills.
     */
    private void loadGroupPages(){
        currentIds = this.displayedGroups.get(this.selectedGroup).getIds();
        int size = this.currentIds.size();
        int pageCount =0;
        if (size % 12 == 0) {
            pageCount = size / 12;
        } else {
            pageCount = (size / 12) + 1;
        }
        showIndicators(pageCount);
        this.pages.clear();
        // Pager children from the previous group are dropped before the new shells replace them in
        // pages.
        this.viewPager.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            RelativeLayout relativeLayout = new RelativeLayout(this.context);
            SafeGridView gridView = new SafeGridView(this.context);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            // Six columns at one sixth of the screen width each, so a page's twelve ids fill two
            // rows.
            gridView.setNumColumns(6);
            gridView.setColumnWidth(ScreenSize.width / 6);
            relativeLayout.addView(gridView);
            this.pages.add(relativeLayout);
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Marks the dot at page as selected and every other dot as normal; a page past the last dot
     * leaves all of them normal.
     */
    private void updateIndicator(int page) {
        int count = this.indicatorLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            if (page != i) {
                this.indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.xml_circle_normal);
            } else {
                this.indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.xml_circle_selected);
            }
        }
    }
    
    /**
     * Set by show only; isShowing reports whether show has been called.
     */
    private boolean visible = false;
    public boolean isShowing(){
        return visible;
    }

    /**
     * Resets to the first group, page and type, builds the group icons and the pages, then commits
     * a transaction that shows this fragment. The views from onCreateView and the context from
     * onCreate must already exist.
     */
    public void show(){
        visible = true;
        currentPage = 0;
        this.selectedGroup = 0;
        this.selectedType = 0;
        this.displayedGroups = this.stickerGroups;
        if (this.selectedGroup > this.displayedGroups.size()-1){
            this.selectedGroup = 0;
            currentPage = 0;
        }
        this.refreshIcons();
        this.viewPager.setOnPageChangeListener(null);
        this.refreshPage();
        android.support.v4.app.FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.show(this);
        fragmentTransaction.commit();
    }

    /**
     * Records the swiped-to page in the static currentPage, which the grid click handler uses as
     * its page offset, and moves the selected dot.
     */
    class StickerPageListener  extends ViewPager.SimpleOnPageChangeListener{
        public void onPageSelected(int position){
            currentPage = position;
            updateIndicator(currentPage);
        }
    }
    
    /**
     * Serves the prebuilt views in pages; the page view itself is the key object that
     * instantiateItem returns and isViewFromObject compares.
     */
    class StickerPagerAdapter extends PagerAdapter{
        // number of pages still to be reported as changed after a data refresh
        private int pendingReset = 0;
        
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After a group switch pages may hold fewer entries, so positions past its end are
            // skipped.
            if (position < StickerFragment.this.pages.size()) {
                container.removeView(StickerFragment.this.pages.get(position));
            }
        }

        public int getCount() {
            return StickerFragment.this.pages.size();
        }

        /**
         * Answers POSITION_NONE once per page after a refresh, so the pager drops and
         * re-instantiates each existing page with the new group's ids. Once the counter reaches
         * zero, the default answer applies.
         */
        public int getItemPosition(Object object) {
            if (pendingReset>0){
                pendingReset--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }

        /**
         * Fills the page's grid with up to twelve ids starting at position * 12, clipped to the
         * list size: page 4 of a 57-id group gets indices 48 through 56, nine stickers. Every grid
         * shares the fragment's click listener.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            View stickerPageView = StickerFragment.this.pages.get(position);
            SafeGridView gridView = (SafeGridView) ((RelativeLayout) stickerPageView).getChildAt(0);
            StickerAdapter stickerAdapter = new StickerAdapter(StickerFragment.this.context);
            List<Integer> itemsInPage = new ArrayList<>();
            for (int i = 0; i < 12; i++) {
                if ((position * 12) + i < StickerFragment.this.currentIds.size()) {
                    itemsInPage.add(StickerFragment.this.currentIds.get((position * 12) + i));
                }
            }
            stickerAdapter.setIds(itemsInPage);
            gridView.setAdapter(stickerAdapter);
            gridView.setOnItemClickListener(StickerFragment.this.itemClickListener);
            container.addView(stickerPageView, 0);
            return stickerPageView;
        }

        @Override
        public void notifyDataSetChanged(){
            // The counter is set before super runs, because super triggers the getItemPosition
            // queries that consume it.
            pendingReset = getCount();
            super.notifyDataSetChanged();
        }
    }
}
