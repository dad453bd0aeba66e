/*
 * Swaps one screen at a time into nav_host_fragment in answer to the bottom navigation. Each
 * selection builds a new fragment and replaces the current one, so no screen keeps its state
 * between tabs.
 */
package fr.miriza.miriza;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import fr.miriza.miriza.ui.actualites.ActualitesFragment;
import fr.miriza.miriza.ui.apropos.AproposFragment;
import fr.miriza.miriza.ui.espaceclient.EspaceClientFragment;

/**
 * Hosts every screen in nav_host_fragment. The bottom navigation places the news, the client area
 * and the about page there; the app opens on the news.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Fragment fragment;
                // Any id other than the client area or the about item, the news item included,
                // falls through to the news screen.
                if (item.getItemId() == R.id.navigation_espace_client) {
                    fragment = new EspaceClientFragment();
                } else if (item.getItemId() == R.id.navigation_apropos) {
                    fragment = new AproposFragment();
                } else {
                    fragment = new ActualitesFragment();
                }
                // The replace is not added to the back stack; returning true marks the tapped item
                // as selected.
                getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragment).commit();
                return true;
            }
        });

        // On a recreation the fragment manager restores the last screen itself, so the news are
        // placed only on a fresh start; replacing again would throw the restored screen away.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, new ActualitesFragment()).commit();
        }
    }
}
