/*
 * Fetches one category's movies, shows them as a grid of thumbnail tiles and filters them by the
 * text typed into a search field owned by the host activity. Results and errors are kept in fields
 * so a view created later can still show them, and onResponse, onFailure and onCreateView each
 * check whether the views are bound before touching them. setupGrid builds the adapter and
 * registers the fragment as the search field's text watcher, and onDetach removes it. A click
 * passes the movie from the filtered list to the host's OnMovieSelectedListener.
 */
package net.dradelio.android.fragments.movies;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jtv.android.api.JtvApi;
import com.jtv.android.models.Movie;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import net.dradelio.android.AppUtils;
import net.dradelio.android.activities.AppActivity;
import net.dradelio.pro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of one category's movies. The fetch starts in onCreate(Bundle) and may finish before or after the
 * view exists, so setupGrid is called from whichever of onCreateView and onResponse comes second.
 */
public class MovieCategoryFragment extends Fragment implements TextWatcher, AdapterView.OnItemClickListener, Callback<List<Movie>> {
    /**
     * Shared by all instances: images are cached in memory and on disk, follow their EXIF
     * orientation, are downsampled by powers of two and fade in over 500 ms.
     */
    public static final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(500))
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build();
    @BindView(R.id.e0) GridView gridView;
    @BindView(R.id.h0) ProgressBar progressBar;
    @BindView(R.id.fj) TextView message;
    /**
     * 0 when no argument was given.
     */
    private int categoryId;
    private JtvApi api;
    private OnMovieSelectedListener listener;
    private SearchViewProvider searchProvider;
    private MovieAdapter adapter;
    /**
     * Null until a successful response; onCreateView builds the grid only when this is set.
     */
    private List<Movie> movies;
    private boolean retryPending = true;  // one delayed retry after a 403 response
    private int errorText;  // a failure that came before the view: onCreateView shows it

    /**
     * The category id travels in the arguments bundle, which onCreate(Bundle) reads back.
     */
    public static MovieCategoryFragment newInstance(int categoryId) {
        MovieCategoryFragment fragment = new MovieCategoryFragment();
        Bundle args = new Bundle();
        args.putInt("category_id", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.b9, container, false);
        ButterKnife.bind(this, view);
        // With neither movies nor an error stored, the fetch is still running and the progress bar
        // stays visible.
        if (movies!=null)
            setupGrid();
        else if (errorText!=0) {
            progressBar.setVisibility(View.GONE);
            message.setText(errorText);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both listener interfaces; a missing one fails here at attach
        // time.
        if (context instanceof OnMovieSelectedListener) {
            listener = (OnMovieSelectedListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnMovieCategorySelected");
        }

        if (context instanceof SearchViewProvider) {
            searchProvider = (SearchViewProvider)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement SearchViewProvider");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!=null) {
            categoryId = getArguments().getInt("category_id", 0);
        } else {
            categoryId = 0;
        }
        // The host must be an AppActivity; the fetch starts here, once per fragment creation
        // rather than once per view.
        api = ((AppActivity)getActivity()).getApi();
        api.getMovies(categoryId, this);
    }

    @Override
    public void onResponse(Call<List<Movie>> call, Response<List<Movie>> response) {
        if (response.isSuccessful()) {
            movies = response.body();
            // gridView is null until the view is bound; in that case onCreateView builds the grid
            // later.
            if (gridView != null) setupGrid();
        } else {
            // A 403 gets one retry after 3000 ms; a second 403 shows its own message, and any
            // other error code shows the generic one.
            if (response.code()== 403) {
                if (retryPending) {
                    retryPending = false;
                    // The Handler is bound to the thread running this callback, so the retry is
                    // posted there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            api.getMovies(categoryId, MovieCategoryFragment.this);
                        }
                    }, 3000);
                    return;
                } else {
                    errorText = R.string.c_;
                    // Without a view, the stored errorText is shown later by onCreateView.
                    if (progressBar == null) return;
                    progressBar.setVisibility(View.GONE);
                    message.setText(R.string.c_);
                    return;
                }
            }
            errorText = R.string.bp;
            if (progressBar == null) return;
            progressBar.setVisibility(View.GONE);
            message.setText(R.string.bp);
        }
    }

    @Override
    public void onFailure(Call<List<Movie>> call, Throwable t) {
        // Covers calls that got no HTTP response at all.
        t.printStackTrace();
        errorText = R.string.cb;
        if (progressBar == null) return;
        progressBar.setVisibility(View.GONE);
        message.setText(R.string.cb);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The watcher is added only in setupGrid, after the adapter exists; isAdded skips events
        // that arrive while the fragment is not attached.
        if (isAdded())
            adapter.filter(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removing the watcher stops typing in the host's field from reaching this detached
        // fragment.
        searchProvider.getSearchEditText().removeTextChangedListener(this);
        searchProvider = null;
        listener = null;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // Clears the filter whenever this fragment's menu becomes visible, so it starts by showing
        // every movie; the search field's own text is left as it is.
        if ((menuVisible) && (adapter!=null)) adapter.filter("");
        super.setMenuVisibility(menuVisible);
    }

    /**
     * Needs movies set and the views bound; both callers check for this first.
     */
    void setupGrid() {
        progressBar.setVisibility(View.GONE);
        // An empty result brings up the empty-list message only for category 0.
        if ((categoryId==0) && (movies.size()==0))
            AppUtils.showEmptyMessage(getActivity());
        adapter = new MovieAdapter(movies);
        // The focused tile's image grows to 1.15 times its size over 100 ms and the previously
        // focused one shrinks back to normal.
        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private View selectedView = null;

            private void animateScale(View view, float scale) {
                view.animate()
                        .scaleX(scale)
                        .scaleY(scale)
                        .setDuration(100)
                        .start();
            }

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (view!=null) {
                    view = view.findViewById(R.id.jp);
                    animateScale(view, 1.15f);
                    if (selectedView != null)
                        animateScale(selectedView, 1f);
                    selectedView = view;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                if (selectedView!=null)
                    animateScale(selectedView, 1f);
            }
        });
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);
        // Selecting the first tile is skipped on an empty grid, which has no position 0.
        if (adapter.getCount()>0) gridView.setSelection(0);
        if (searchProvider != null) {
            // A recreated view calls this again: the field keeps one watcher for this fragment.
            searchProvider.getSearchEditText().removeTextChangedListener(this);
            searchProvider.getSearchEditText().addTextChangedListener(this);
        }
        if (getView()!=null)
            getView().requestFocus();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes the filtered list, so the right movie is passed even while a search is
        // active; the fragment's tag goes along with it.
        if (listener!=null)
            listener.onMovieSelected((Movie) adapter.getItem(position), getTag());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onCreateView having bound the grid before the fragment resumes.
        gridView.requestFocus();
    }

    public interface OnMovieSelectedListener {
        void onMovieSelected(Movie movie, String tag);
    }

    public interface SearchViewProvider {
        EditText getSearchEditText();
    }

    /**
     * Keeps the full list and a filtered copy; count, items, ids and views all read the copy.
     */
    class MovieAdapter extends BaseAdapter {
        private List<Movie> movies;
        private List<Movie> filteredMovies;

        MovieAdapter(List<Movie> movies){
            this.movies = movies;
            this.filteredMovies = new ArrayList<>(movies.size());
            filteredMovies.addAll(movies);
        }

        public void filter(String filter){
            if (movies!=null) {
                // Case-insensitive substring match on the title: 'star' matches 'Lone Star'; an
                // empty filter restores all movies in their original order.
                filter = filter.toLowerCase();
                filteredMovies.clear();
                if (filter.length() == 0) filteredMovies.addAll(movies);
                else {
                    for (Movie movie : movies) {
                        if (movie.getTitle().toLowerCase().contains(filter))
                            filteredMovies.add(movie);
                    }
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return filteredMovies.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredMovies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return filteredMovies.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled tile when one is given; the image is loaded asynchronously into
            // that tile's ImageView.
            LayoutInflater inflater = getLayoutInflater(null);
            View view = convertView;
            if (view == null) view = inflater.inflate(R.layout.by, parent, false);
            TextView title = view.findViewById(R.id.jr);
            ImageView image = view.findViewById(R.id.jp);
            title.setText(filteredMovies.get(position).getTitle());
            ImageLoader.getInstance().displayImage(filteredMovies.get(position).getImageUrl(), image, imageOptions);
            return view;
        }
    }
}
