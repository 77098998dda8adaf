/*
 * Holds the title of one navigation drawer row, set after construction.
 */
package models;

/**
 * One row of the navigation drawer.
 */
public class NavItem {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
