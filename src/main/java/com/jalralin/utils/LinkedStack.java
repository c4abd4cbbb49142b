/*
 * Generic LIFO stack backed by a LinkedList whose head is the top.
 */
package com.jalralin.utils;

import java.util.LinkedList;

/**
 * 实现栈功能(LIFO)
 *
 */
public class LinkedStack<T> {

    private LinkedList<T> items;

    public LinkedStack() {
        items = new LinkedList<T>();
    }

    //添加
    public void push(T item) {
        items.addFirst(item);
    }

    //移除并返回该元素
    public T pop() {
        // Throws NoSuchElementException when empty, so check isEmpty first.
        return items.removeFirst();
    }

    //是否为空
    public boolean isEmpty() {
        return items.isEmpty();
    }

    //清空
    public void clear() {
        items.clear();
    }

    @Override
    public String toString() {
        return items.toString();
    }

    public int size() {
        return items.size();
    }

    public boolean pushAll(LinkedStack<T> item) {
        // Appends the other stack's items below this one's, top first, so they pop after all
        // current items and keep their original pop order.
        return items.addAll(item.items);
    }

}
