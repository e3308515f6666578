package handlers;

/**
 * A screen whose button hands its click over through ExamClickListener.
 */
public interface ClickHandler {
    void handleClick();
}
