package com.renvizo.preview.fragment;

/** After login, publishes the item the user tapped publish on in the large-image viewer. */
public final class LoginResumeAction implements Runnable {
    private final MediaControlFragment fragment;
    private final int position;

    public LoginResumeAction(MediaControlFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) {
            fragment.publishEntity(position);
        }
    }
}
