package com.mimevo.home;

import androidx.appcompat.app.AppCompatActivity;

public class FreshActivity extends AppCompatActivity {
}
