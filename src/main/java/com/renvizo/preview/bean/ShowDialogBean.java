package com.renvizo.preview.bean;

import java.io.Serializable;

/**
 * The guide dialog part ("guide") of a resource's configuration.
 */
public class ShowDialogBean implements Serializable {
}
