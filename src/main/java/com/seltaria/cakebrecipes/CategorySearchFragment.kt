/*
 * Builds the category search screen: it inflates a view binding, wires a general search button,
 * four meal buttons and a column of category rows, and forwards each tap to the host HomeActivity
 * as a category code string. Whether the meal buttons appear depends on the length of the first
 * stored recipe's id. The binding exists only between onCreateView and onDestroyView, so anything
 * that touches it must run inside that window. The general and meal searches send an analytics
 * event before navigating, while category rows navigate without logging.
 */
package com.seltaria.cakebrecipes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import android.support.v4.content.ContextCompat
import android.support.v4.app.Fragment

import com.seltaria.cakebrecipes.databinding.FragmentCategoryBinding
import com.seltaria.cakebrecipes.databinding.CategoryRowBinding

import com.google.firebase.analytics.FirebaseAnalytics

class CategorySearchFragment : Fragment() {

    /**
     * Backing field for the view binding; it is set in onCreateView and cleared in onDestroyView
     * so the fragment keeps no reference to destroyed views.
     */
    private var _binding: FragmentCategoryBinding? = null
    /**
     * Non-null accessor; reading it while _binding is null throws a NullPointerException, so use
     * it only while the view exists.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment returns the root view and the framework
        // attaches it to container itself.
        _binding = FragmentCategoryBinding.inflate(inflater, container, false)

        val v = binding.root
        binding.buttonSearchGeneral.setOnClickListener(this::onSearchGeneralClick)

        // Reads the first recipe's id as text, so ArrayStore must already hold at least one recipe
        // or this index fails.
        val testindex = ArrayStore.getRecipes()[0].id().toString()

        // Fewer than three characters hides all four meal buttons; for example an id of 42 gives
        // "42" (length 2) and hides them, while 100 gives "100" (length 3) and wires their
        // listeners instead.
        if (testindex.length < 3){
            binding.buttonBreakfast.visibility = View.GONE
            binding.buttonLunch.visibility = View.GONE
            binding.buttonDinner.visibility = View.GONE
            binding.buttonSupper.visibility = View.GONE
        } else {
            binding.buttonBreakfast.setOnClickListener(this::onSearchBreakfastClick)
            binding.buttonLunch.setOnClickListener(this::onSearchLunchClick)
            binding.buttonDinner.setOnClickListener(this::onSearchDinnerClick)
            binding.buttonSupper.setOnClickListener(this::onSearchSupperClick)
        }

        // Every locale currently gets the same number of category rows
        val lastCategory = if ((ArrayStore.getLanguage() == "uk") or (ArrayStore.getLanguage() == "ru") or
            (ArrayStore.getLanguage() == "kk") or (ArrayStore.getLanguage() == "az") or
            (ArrayStore.getLanguage() == "be") or (ArrayStore.getLanguage() == "ka") or
            (ArrayStore.getLanguage() == "ky") or (ArrayStore.getLanguage() == "hy")) 5 else 5

        // With lastCategory at 5 this builds six rows, indices 0 through 5, appended in order to
        // layoutCategories.
        for (i in 0..lastCategory) {

            // Each row gets its own binding from the fragment's layoutInflater, inflated without a
            // parent and attached by addView below.
            val rowView = CategoryRowBinding.inflate(layoutInflater)
            val row = rowView.root

            // Index i picks both the label string and the handler, and the handler sends i as the
            // category code, so the row labelled cat_1 opens category "0".
            when (i){
                0 -> {rowView.buttonCategory.text = getString(R.string.cat_1)
                    rowView.buttonCategory.setOnClickListener(this::openCategory0)}
                1 -> {rowView.buttonCategory.text = getString(R.string.cat_2)
                    rowView.buttonCategory.setOnClickListener(this::openCategory1)}
                2 -> {rowView.buttonCategory.text = getString(R.string.cat_3)
                    rowView.buttonCategory.setOnClickListener(this::openCategory2)}
                3 -> {rowView.buttonCategory.text = getString(R.string.cat_4)
                    rowView.buttonCategory.setOnClickListener(this::openCategory3)}
                4 -> {rowView.buttonCategory.text = getString(R.string.cat_5)
                    rowView.buttonCategory.setOnClickListener(this::openCategory4)}
                5 -> {rowView.buttonCategory.text = getString(R.string.cat_6)
                    rowView.buttonCategory.setOnClickListener(this::openCategory5)}
                6 -> {rowView.buttonCategory.text = getString(R.string.cat_7)
                    rowView.buttonCategory.setOnClickListener(this::openCategory6)}
                7 -> {rowView.buttonCategory.text = getString(R.string.cat_8)
                    rowView.buttonCategory.setOnClickListener(this::openCategory7)}
                8 -> {rowView.buttonCategory.text = getString(R.string.cat_9)
                    rowView.buttonCategory.setOnClickListener(this::openCategory8)}
                9 -> {rowView.buttonCategory.text = getString(R.string.cat_dessert1)
                    rowView.buttonCategory.setOnClickListener(this::openCategory9)}
                10 ->{rowView.buttonCategory.text = getString(R.string.cat_dessert2)
                    rowView.buttonCategory.setOnClickListener(this::openCategory10)}
                11 ->{rowView.buttonCategory.text = getString(R.string.cat_dessert3)
                    rowView.buttonCategory.setOnClickListener(this::openCategory11)}
                12 ->{rowView.buttonCategory.text = getString(R.string.cat_dessert4)
                    rowView.buttonCategory.setOnClickListener(this::openCategory12)}
                13 ->{rowView.buttonCategory.text = getString(R.string.cat_dessert5)
                    rowView.buttonCategory.setOnClickListener(this::openCategory13)}
                14 ->{rowView.buttonCategory.text = getString(R.string.cat_dessert6)
                    rowView.buttonCategory.setOnClickListener(this::openCategory14)}
            }

            // Even indices (0, 2, 4) get the yellow3 background, giving alternating stripes; odd
            // rows keep the layout's default.
            if (i % 2 == 0) {
                row.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.yellow3))
            }

            binding.layoutCategories.addView(row)
        }

        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Logs a search_general event, then asks HomeActivity to open a category with an empty code
     * string; the cast throws ClassCastException if any other activity hosts the fragment.
     */
    private fun onSearchGeneralClick(root: View) {
        logSearchEvent("search_general", "search", "search_general")
        (activity as HomeActivity).openCategory("")
    }
    /**
     * Meal handlers use fixed codes outside the 0 to 14 row range: breakfast "100", supper "101",
     * lunch "102", dinner "103".
     */
    private fun onSearchBreakfastClick(root: View) {
        logSearchEvent("search_breakfast", "search", "search_breakfast")
        (activity as HomeActivity).openCategory("100")
    }
    private fun onSearchLunchClick(root: View) {
        logSearchEvent("search_lunch", "search", "search_lunch")
        (activity as HomeActivity).openCategory("102")
    }
    private fun onSearchDinnerClick(root: View) {
        logSearchEvent("search_dinner", "search", "search_dinner")
        (activity as HomeActivity).openCategory("103")
    }
    private fun onSearchSupperClick(root: View) {
        logSearchEvent("search_supper", "search", "search_supper")
        (activity as HomeActivity).openCategory("101")
    }

    /**
     * Row handlers log no analytics; each passes its row index as the category code string.
     */
    private fun openCategory0(root: View) { (activity as HomeActivity).openCategory("0") }
    private fun openCategory1(root: View) { (activity as HomeActivity).openCategory("1") }
    private fun openCategory2(root: View) { (activity as HomeActivity).openCategory("2") }
    private fun openCategory3(root: View) { (activity as HomeActivity).openCategory("3") }
    private fun openCategory4(root: View) { (activity as HomeActivity).openCategory("4") }
    private fun openCategory5(root: View) { (activity as HomeActivity).openCategory("5") }
    private fun openCategory6(root: View) { (activity as HomeActivity).openCategory("6") }
    private fun openCategory7(root: View) { (activity as HomeActivity).openCategory("7") }
    private fun openCategory8(root: View) { (activity as HomeActivity).openCategory("8")}
    private fun openCategory9(root: View) { (activity as HomeActivity).openCategory("9")}
    private fun openCategory10(root: View) {(activity as HomeActivity).openCategory("10")}
    private fun openCategory11(root: View) {(activity as HomeActivity).openCategory("11")}
    private fun openCategory12(root: View) {(activity as HomeActivity).openCategory("12")}
    private fun openCategory13(root: View) {(activity as HomeActivity).openCategory("13")}
    private fun openCategory14(root: View) {(activity as HomeActivity).openCategory("14")}

    /**
     * Each caller here passes the same string as both id and event name, with type "search", so
     * the event name and ITEM_ID always match.
     */
    private fun logSearchEvent(id: String, type: String, event: String) {
        val firebaseAnalytics = AnalyticsProvider.getAnalytics(AppContextHolder.context)
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type)
        firebaseAnalytics.logEvent(event, bundle)
    }

}
