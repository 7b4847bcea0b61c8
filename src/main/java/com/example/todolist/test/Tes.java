/*
 * Declares an empty public class in the test package.
 */
package com.example.todolist.test;

public class Tes {
}
