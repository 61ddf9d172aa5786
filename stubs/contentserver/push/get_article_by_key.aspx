{ "Headline": "A weekend in the Alps", "MongoID": "a3", "UniqueID": "a3", "LastUpdated": "2026-12-01 09:33:00", "Summary": "Trains, lakes and mountain huts.",
  "Description": "<p>The train climbs through the valley.</p>", "Author": "C. Traveller", "MainSection": "Travel", "Color": "#0066cc" }
