package com.milerix.FinaleOfThrone;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

/**
 * Starts the game under Robolectric and prints the screen it reached and engine.log. A start,
 * not a test: run it with `mvn test -Dtest=StartGame`.
 */
public class StartGame extends GameTestBase {
	@Test
	public void start() throws Exception {
		// Three frames give engine.log some rendering after startup.
		for (int i = 0; i < 3; i++) {
			renderer.onDrawFrame(null);
		}
		System.out.println("Screen:");
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		System.out.println("engine.log:");
		System.out.print(engineLog());
	}

	private void print(View view, String indent) {
		// Views without an id print bare, since NO_ID has no resource entry name to look up.
		String id = view.getId() == View.NO_ID ? "" : " @" + activity.getResources().getResourceEntryName(view.getId());
		System.out.println(indent + view.getClass().getSimpleName() + id);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
