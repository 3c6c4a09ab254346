/*
 * Holds a single-choice option list in which each entry pairs display text with a value and a
 * separate position number, added through addData in any order. Subclasses supply the title and an
 * optional default entry. The lookups search the list in order and cast values to whatever type
 * the caller asks for.
 */
package com.talmerex.arclive.app.impl;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选按钮数据集合
 */
public abstract class AbsSingleChoice
{
    private static final String TAG = AbsSingleChoice.class.getSimpleName();

    public static class SingleChoiceBean
    {
        public SingleChoiceBean(int position, String desc, Object value)
        {
            this.position = position;
            this.desc = desc;
            this.value = value;
        }

        public int position;
        public String desc;
        public Object value;
    }

    /**
     * Kept in insertion order, which is the order getList returns. The position field is matched
     * by getValue and is not the list index.
     */
    protected List<SingleChoiceBean> mList = new ArrayList<>();

    public void addData(int position, String desc, Object value)
    {
        mList.add(new SingleChoiceBean(position, desc, value));
    }

    public abstract SingleChoiceBean getDefaultValue();

    /**
     * 获取标题
     *
     * @return
     */
    public abstract String getTitle();

    /**
     * 获取默认值，没有默认项时取第一项
     *
     * @return
     */
    public <T>T getDefault()
    {
        Log.d(TAG, "DEFAULT " + getDefaultValue());
        // Example: with no default entry and entries (0,"a",x) then (1,"b",y), this returns x; an
        // empty list gives null.
        return (T) (getDefaultValue() != null ? getDefaultValue().value : (mList.size() > 0 ? mList.get(0).value : null));
    }

    /**
     * 获取文字描述集合
     *
     * @return
     */
    public ArrayList<String> getList()
    {
        ArrayList<String> list = new ArrayList<>();
        for (SingleChoiceBean bean : mList)
        {
            list.add(bean.desc);
        }
        return list;
    }

    /**
     * 通过值返回文字描述
     *
     * @param value
     * @param <T>
     * @return
     */
    public <T> String getDesc(T value)
    {
        for (SingleChoiceBean bean : mList)
        {
            // equals is called on the argument, so value must not be null.
            if (value.equals(bean.value))
            {
                return bean.desc;
            }
        }
        return "";
    }

    /**
     * 通过值返回排序位置
     *
     * @param value
     * @param <T>
     * @return
     */
    public <T> int getPosition(T value)
    {
        for (SingleChoiceBean bean : mList)
        {
            if (value.equals(bean.value))
            {
                return bean.position;
            }
        }
        // 0 is returned for a miss as well, so a miss cannot be told from a match at position 0.
        return 0;
    }

    /**
     * 获取值
     *
     * @param position 位置
     */
    public <T> T getValue(int position)
    {
        for (SingleChoiceBean bean : mList)
        {
            if (position == bean.position)
            {
                return (T) bean.value;
            }
        }
        return null;
    }
}
