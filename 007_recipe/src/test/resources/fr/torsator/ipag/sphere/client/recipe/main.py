"""Average frames.

Usage:
  main.py [--gain=<g>]

Options:
  --gain=<g>  detector gain [default: 1.0]
"""
import sys
print(sys.argv)
