package com.cyrevia.sustordie
