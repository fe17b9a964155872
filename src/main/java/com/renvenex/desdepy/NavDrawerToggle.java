package com.renvenex.desdepy;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Drives an end-side drawer from a button added at the toolbar's end. The constructor does not
 * register this listener, so descriptions update only if the caller adds it to the drawer layout.
 */
class NavDrawerToggle implements DrawerLayout.DrawerListener {

    private DrawerLayout drawerLayout;
    private AppCompatImageButton navButton;
    private String openDescription;
    private String closeDescription;


    NavDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, final int openResource, final int closeResource) {
        this.drawerLayout = drawerLayout;

        // Obtiene la descripción para el botón
        this.openDescription = activity.getString(openResource);
        this.closeDescription = activity.getString(closeResource);

        // Crea el botón del NavigationButton
        this.navButton = new AppCompatImageButton(toolbar.getContext(), null, R.attr.toolbarNavigationButtonStyle);
        this.navButton.setImageResource(R.drawable.ic_menu);
        this.navButton.setScaleType(ImageView.ScaleType.CENTER);
        this.navButton.setColorFilter(AppUtils.resolveColor(activity, ThemeColor.acent));

        // Ubíca el botón en la barra de herramientas
        toolbar.addView(navButton, new Toolbar.LayoutParams(Gravity.END));

        // Crea un evento Click para el botón
        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    private void toggle() {
        // Invierte la manera en que los NavigationView son mostrados
        // Cuando un drawer ya está previamente abierto se cierra
        // Cuando un drawer ya está previamente cerrado se abre
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {}

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        updateDescription(Math.min(1.0f, Math.max(0.0f, slideOffset)));
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        updateDescription(1);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        updateDescription(0);
    }

    /**
     * Text changes only at exactly 0 or 1; in-between offsets keep the last description, e.g. 0.4
     * leaves it unchanged.
     */
    public void updateDescription(float slideOffset) {
        // When open the button announces closing, and when closed it announces opening.
        if (slideOffset == 1) {
            // Drawer abierto
            navButton.setContentDescription(closeDescription);
        } else if (slideOffset == 0) {
            // Drawer cerrado
            navButton.setContentDescription(openDescription);
        }
    }

    /**
     * No drawer callback fires for the initial state, so this must be called once after setup to
     * set the first description.
     */
    void syncState() {
        // Inicializa el botón en base al estado del drawerLayout
        updateDescription(drawerLayout.isDrawerOpen(Gravity.END) ? 1 : 0);
    }
}
