package com.example.todolist.events

import com.example.todolist.sugar_models.ToDoItem

class MessageEvent(var toDoItem: ToDoItem)
