/*
 * Holds a list's name, which the constructor copies in when the list is created.
 */
package com.example.todolist.models

class UserList(listName: String) {
    lateinit var listName: String

    init {
        this.listName = listName
    }
}
