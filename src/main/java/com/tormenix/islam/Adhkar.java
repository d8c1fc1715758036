/*
 * SKELETON: filled in under its own issue.
 */
package com.tormenix.islam;

public class Adhkar {
    public static final String[][] MORNING = {{"", ""}}, EVENING = {{"", ""}}, DUAS = {{"", ""}};
}
