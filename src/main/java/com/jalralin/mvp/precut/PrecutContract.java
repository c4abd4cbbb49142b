/*
 * Empty marker interface that bounds the data type parameter of precut presenters.
 */
package com.jalralin.mvp.precut;

public interface PrecutContract {
}
