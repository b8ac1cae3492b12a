package b1;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.seltaria.cakebrecipes.R;

/**
 * View binding of layout fragment_category: the general search button g, the meal buttons b, f, d
 * and h, and the container c of the category rows.
 */
public final class FragmentCategoryBinding {
    private final View root;
    public final Button b, d, f, g, h;
    public final LinearLayout c;

    private FragmentCategoryBinding(View root) {
        this.root = root;
        b = root.findViewById(R.id.b);
        d = root.findViewById(R.id.d);
        f = root.findViewById(R.id.f);
        g = root.findViewById(R.id.g);
        h = root.findViewById(R.id.h);
        c = root.findViewById(R.id.c);
    }

    public View getRoot() {
        return root;
    }

    public static FragmentCategoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_category, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentCategoryBinding(root);
    }
}
