/*
 * Model class with no fields or methods.
 */
package com.talmerex.arclive.rest.model;

public class OutputTemplateListBean
{
}
