/*
 * Fills the screen with a grid of screens taken from getActivityClassNames(). setupContentView is
 * called by AndromoActivity.onCreate before the title is set; it inflates the layout, attaches a
 * grid layout manager that starts at two columns, and hands the class names to ScreenAdapter. Each
 * bound cell finds its screen as the package name plus the class name. It shows the label the
 * package manager reports for that screen and starts it on a tap.
 */
package com.jalderex.oxfordreferencingstyleguide;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base activity that shows the screens of {@link #getActivityClassNames()} as a grid of cells.
 */
public abstract class AndromoRecyclerActivity extends AndromoActivity {
	@Override
	protected void setupContentView() {
		setContentView(R.layout.recycler_main);
		final RecyclerView recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, 2));
		recyclerView.setAdapter(new ScreenAdapter(getActivityClassNames()));
	}

	/**
	 * One cell per screen, labelled with the screen's title from the manifest; a tap starts it.
	 */
	private final class ScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final String[] classNames;

		ScreenAdapter(final String[] classNames) {
			this.classNames = classNames;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			// The item view itself must be the TextView, because onBindViewHolder casts it; the
			// anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
			return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_cell, parent, false)) {
			};
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			// The click listener captures this component, so a tap opens the same screen the cell
			// names; for example, the class name Html111635 becomes the package name followed by
			// ".Html111635".
			final ComponentName component = new ComponentName(AndromoRecyclerActivity.this, getPackageName() + "." + classNames[position]);
			final TextView cell = (TextView) holder.itemView;
			try {
				cell.setText(getPackageManager().getActivityInfo(component, 0).loadLabel(getPackageManager()));
			} catch (PackageManager.NameNotFoundException e) {
				// A screen the package manager cannot find shows its raw class name instead of
				// failing the bind.
				cell.setText(classNames[position]);
			}
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					startActivity(new Intent().setComponent(component));
				}
			});
		}

		@Override
		public int getItemCount() {
			return classNames.length;
		}
	}
}
